package vacancies

import com.foodsoul.data.dto.vacancies.Vacancy
import request.RequestBuilder
import request.RequestBuilderImpl

interface VacancyRepository {

    fun loadVacancies(callback: RequestBuilder<List<Vacancy>>?, forceUpdate: Boolean)

    fun getVacancyById(id: String, callback: RequestBuilderImpl<Vacancy>)

    fun cancelRequests()

    fun clearCache()
}
