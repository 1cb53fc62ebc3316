/*
 * Declares the contract for loading vacancies, finding one by id, cancelling pending requests and
 * dropping the kept vacancy list.
 */
package vacancies

import com.foodsoul.data.dto.vacancies.Vacancy
import network.RequestBuilder
import network.RequestBuilderImpl

interface VacancyRepository {

    fun loadVacancies(callback: RequestBuilder<List<Vacancy>>?, forceUpdate: Boolean)

    fun getVacancyById(id: String, callback: RequestBuilderImpl<Vacancy>)

    fun cancelRequests()

    fun clearCache()
}
