/*
 * Fragment that inflates fragment_about_app and titles its toolbar. It shows the app's label and
 * its versionName from the package manager, then requests the chain's documents. The reply fills
 * the documents view only while the fragment's view exists, because onDestroyView clears the field
 * and the builder is bound to the fragment's lifecycle.
 */
package aboutapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import additional.DocumentsView
import api.request.DocumentsCommand
import base.BaseFragment
import com.foodsoul.data.ws.response.DocumentsResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import network.RequestBuilderImpl
import ru.foodsoul.c7802.R

/** About the app: its name and version, and the chain's documents. */
class AboutAppHost : BaseFragment() {

    private var documentsView: DocumentsView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_about_app, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById<FSToolbar>(R.id.about_app_toolbar).apply { setTitle(R.string.about_app_title) })
        // Reads the fragment's own package with no extra flags. versionName can be null, so
        // orEmpty() below keeps the format argument a string.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        view.findViewById<TextView>(R.id.about_app_name).text = context.applicationInfo.loadLabel(context.packageManager)
        view.findViewById<TextView>(R.id.about_app_version).text = getString(R.string.about_app_version, info.versionName.orEmpty())
        documentsView = view.findViewById(R.id.about_app_documents)
        loadDocuments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so that a reply arriving after the view is gone hits the null-safe
        // call and does nothing.
        documentsView = null
    }

    /**
     * The request goes through the fragment's controller. Only success is handled, so a failure
     * leaves the documents list empty.
     */
    private fun loadDocuments() {
        val builder = RequestBuilderImpl<DocumentsResponse>()
        builder.bindLifecycle(this)
        builder.onSuccess { documentsView?.setDocuments(it.documents) }
        controller.execute(DocumentsCommand(), builder)
    }

    companion object {
        fun newInstance(): AboutAppHost = AboutAppHost()
    }
}
