/*
 * Keeps the last loaded vacancies in memory and serves them without a request unless a reload is
 * forced. loadVacancies turns the caller's list callback into a request for the vacancies response
 * and sends it through the executor. On success it replaces the kept list with the response data.
 * getVacancyById searches that list first and falls back to a forced reload before searching
 * again. clearCache empties the list, and cancelRequests passes straight to the executor.
 */
package vacancies

import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.data.ws.response.VacanciesResponse
import com.foodsoul.domain.exception.FindItemException
import api.request.VacanciesCommand
import app.network2.RequestExecutor
import network.RequestBuilder
import network.RequestBuilderImpl

class VacancyRepositoryImpl(
        private val requestExecutor: RequestExecutor
) : VacancyRepository {

    /**
     * Shared by every method. Its contents are replaced in full on each successful load.
     */
    private val vacancies = mutableListOf<Vacancy>()

    override fun loadVacancies(callback: RequestBuilder<List<Vacancy>>?, forceUpdate: Boolean) {
        // The kept list is reused only when a reload is not forced and it is non-empty. A load
        // that returned no items leaves it empty, so the next call requests again. The caller gets
        // this same mutable list, so a later reload or clearCache changes what it holds.
        if (forceUpdate.not() && vacancies.isNotEmpty()) {
            callback?.onSuccess(vacancies)
            return
        }

        val command = VacanciesCommand()
        val requestBuilder: RequestBuilder<VacanciesResponse> = RequestBuilder()
        // Without a callback the request is not cacheable.
        requestBuilder.setCacheable(callback?.isCacheable() ?: false)
        requestBuilder.onError { callback?.onError(it) }
        requestBuilder.onSuccess { response: VacanciesResponse ->
            val items = response.data ?: emptyList()
            // Clearing before adding replaces the list rather than appending. Null response data
            // empties it.
            vacancies.clear()
            vacancies.addAll(items)
            callback?.onSuccess(items)
        }
        requestBuilder.setOnStart(callback?.onStart)
        requestBuilder.setOnFinish(callback?.onFinish)
        // The executor's third argument is the negation of forceUpdate.
        requestExecutor.execute(command, requestBuilder, forceUpdate.not())
    }

    override fun getVacancyById(id: String, callback: RequestBuilderImpl<Vacancy>) {
        // With duplicate ids the first match in load order is returned.
        val vacancy = vacancies.firstOrNull { it.id == id }
        if (vacancy != null) {
            callback.onSuccess(vacancy)
            return
        }

        // Not cached yet: force a reload and look the vacancy up once it has arrived
        callback.onLoading()
        // The reload is forced, so it always goes to the executor even if the kept list is
        // non-empty. A missing id ends in FindItemException rather than success.
        loadVacancies(RequestBuilder<List<Vacancy>>().apply {
            onSuccess { items ->
                val foundVacancy = items.firstOrNull { it.id == id }
                if (foundVacancy != null) {
                    callback.onSuccess(foundVacancy)
                } else {
                    callback.onError(FindItemException(id))
                }
            }
            onError { callback.onError(it) }
        }, true)
    }

    override fun cancelRequests() {
        requestExecutor.cancelRequests()
    }

    override fun clearCache() {
        // After this, the next loadVacancies requests again even when forceUpdate is false.
        vacancies.clear()
    }
}
