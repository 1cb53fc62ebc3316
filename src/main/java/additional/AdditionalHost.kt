/*
 * Fragment of further pages. It inflates fragment_additional, titles the toolbar and turns four
 * rows into links to the notifications, chat, vacancies and about-app screens through the router.
 * It then loads the chain's documents into a DocumentsView. The view reference lives from
 * onViewCreated to onDestroyView, and the document request is bound to the fragment's lifecycle,
 * so a late reply cannot reach a destroyed view.
 */
package additional

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.request.DocumentsCommand
import app.android.ext.router
import app.navigation.Screens
import base.BaseFragment
import com.foodsoul.data.ws.response.DocumentsResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import network.RequestBuilderImpl
import router.Screen
import ru.foodsoul.c7802.R

/** The further pages of the chain: notifications, chat, vacancies, about the app, and its documents. */
class AdditionalHost : BaseFragment() {

    private var documentsView: DocumentsView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_additional, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById<FSToolbar>(R.id.additional_toolbar).apply { setTitle(R.string.additional_title) })
        open(view, R.id.additional_notifications, Screens.notifications())
        open(view, R.id.additional_chat, Screens.chat())
        open(view, R.id.additional_vacancies, Screens.vacancies())
        open(view, R.id.additional_about_app, Screens.aboutApp())
        documentsView = view.findViewById(R.id.additional_documents)
        loadDocuments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the null-safe call in loadDocuments ignores a reply that arrives too late.
        documentsView = null
    }

    /**
     * The id must exist in fragment_additional, because findViewById is called on it with no null
     * check. Each tap pushes the screen with the same navigateTo flag.
     */
    private fun open(view: View, id: Int, screen: Screen) {
        view.findViewById<View>(id).setOnClickListener { router().navigateTo(screen, false) }
    }

    /**
     * Only success is handled. On failure the documents view stays as the layout left it.
     */
    private fun loadDocuments() {
        val builder = RequestBuilderImpl<DocumentsResponse>()
        builder.bindLifecycle(this)
        builder.onSuccess { documentsView?.setDocuments(it.documents) }
        controller.execute(DocumentsCommand(), builder)
    }

    companion object {
        fun newInstance(): AdditionalHost = AdditionalHost()
    }
}
