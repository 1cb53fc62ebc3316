/*
 * Shows the client's bonus history in a list. When the view is created, it sets up the toolbar and
 * then runs one bonuses request through the controller. That request's callbacks show and hide the
 * progress view, fill the adapter, and show the empty notice when no rows come back. The request
 * is bound to the view's lifecycle owner.
 */
package bonuses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.request.BonusesCommand
import app.android.ext.setVisibilityState
import app.main.dialog.ErrorHandler
import app.ui.bonus.BonusReportAdapter
import base.BaseFragment
import com.foodsoul.data.ws.response.ClientBonusesResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import network.RequestBuilder
import ru.foodsoul.c7802.R

/** The client's bonus history as the server keeps it, newest first. */
class BonusesHost : BaseFragment() {

    /**
     * The adapter is a field of the fragment, not of its view, so a recreated view attaches this
     * same adapter again.
     */
    private val adapter = BonusReportAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bonuses, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.bonusesToolbar)
        setToolbar(toolbar)
        toolbar.setTitle(R.string.bonuses_title)
        val list = view.findViewById<RecyclerView>(R.id.bonusesList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        val progress = view.findViewById<View>(R.id.bonusesProgress)
        val empty = view.findViewById<View>(R.id.bonusesEmpty)

        val request = RequestBuilder<ClientBonusesResponse>().apply {
            bindLifecycle(viewLifecycleOwner)
            onStart { progress.setVisibilityState(true) }
            setOnFinish { progress.setVisibilityState(false) }
            onSuccess { response ->
                adapter.setItems(response.data)
                // This checks the adapter's items after setItems rather than response.data, so the
                // notice follows what the list now holds.
                empty.setVisibilityState(adapter.items.isEmpty())
            }
            onError { error -> ErrorHandler().handleError(error) }
        }
        // The request runs on every view creation, so a rebuilt view loads the history again.
        controller.execute(BonusesCommand(LIMIT, null), request)
    }

    companion object {
        private const val LIMIT = 100

        fun newInstance() = BonusesHost()
    }
}
