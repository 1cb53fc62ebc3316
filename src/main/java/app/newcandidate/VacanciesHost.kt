/*
 * Shows the list of vacancies that VacancyRepository loads. onViewCreated sets up the toolbar,
 * list, empty notice, progress spinner and pull-to-refresh, then starts the first load.
 * loadVacancies builds one request whose start, finish, success and error callbacks update those
 * views. onDestroyView sets the view fields to null, and every callback reaches them through safe
 * calls, so a response that arrives after the view is gone changes nothing.
 */
package app.newcandidate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.android.ext.getAccentColor
import app.android.ext.router
import app.android.ext.setVisibleOrGone
import app.navigation.Screens
import app.vacancies.VacancyAdapter
import base.BaseFragment
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import network.RequestBuilderImpl
import ru.foodsoul.c7802.R
import vacancies.VacancyRepository
import javax.inject.Inject

/** The chain's open vacancies; a tap opens the vacancy, pull-to-refresh asks the server again. */
class VacanciesHost : BaseFragment() {

    /**
     * Set by appComponent.inject in injectDependencies. loadVacancies reads it, so it must be set
     * before the first load.
     */
    @Inject
    lateinit var vacancyRepository: VacancyRepository

    /**
     * Created with the fragment, not with its view, so the last loaded list is still there when a
     * new view attaches the same adapter.
     */
    private val adapter = VacancyAdapter()
    private var refreshLayout: SwipeRefreshLayout? = null
    private var emptyView: TextView? = null
    private var progressView: View? = null

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vacancies, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById<FSToolbar>(R.id.vacancies_toolbar).apply { setTitle(R.string.vacancies_title) })
        // The click receives the tapped Vacancy and opens its details by id.
        adapter.onItemClick = { router().navigateTo(Screens.vacancyDetails(it.id), false) }
        view.findViewById<RecyclerView>(R.id.vacancies_list).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        emptyView = view.findViewById(R.id.vacancies_empty)
        progressView = view.findViewById(R.id.vacancies_progress)
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.vacancies_refresh).also {
            it.setColorSchemeColors(context.getAccentColor())
            // A pull passes forceUpdate = true. The first load in onViewCreated passes false.
            it.setOnRefreshListener { loadVacancies(true) }
        }
        loadVacancies(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With these set to null, request callbacks that arrive after the view is destroyed do
        // nothing.
        refreshLayout = null
        emptyView = null
        progressView = null
    }

    private fun loadVacancies(forceUpdate: Boolean) {
        val builder = RequestBuilderImpl<List<Vacancy>>()
        builder.bindLifecycle(this)
        // The full-screen spinner shows only when the load did not come from a pull, so the
        // spinner and the refresh indicator never show together.
        builder.onStart { if (refreshLayout?.isRefreshing != true) progressView?.visibility = View.VISIBLE }
        // Both indicators are hidden on finish, whichever one was shown.
        builder.setOnFinish {
            progressView?.visibility = View.GONE
            refreshLayout?.isRefreshing = false
        }
        builder.onSuccess { vacancies ->
            adapter.setVacancies(vacancies)
            emptyView?.setVisibleOrGone(vacancies.isEmpty())
        }
        // On failure the empty notice shows only if nothing is loaded yet. A failed refresh keeps
        // the old list visible.
        builder.onError { emptyView?.setVisibleOrGone(adapter.itemCount == 0) }
        vacancyRepository.loadVacancies(builder, forceUpdate)
    }

    companion object {
        fun newInstance(): VacanciesHost = VacanciesHost()
    }
}
