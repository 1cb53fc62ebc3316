/*
 * Fetches the vacancies list.
 */
package api.request

import com.foodsoul.data.ws.response.VacanciesResponse
import java.io.IOException

class VacanciesCommand : BaseCommand<VacanciesResponse>(
    VacanciesResponse::class.java
) {
    override val cacheKey: String?
        get() = "vacancies"

    @Throws(IOException::class)
    override fun execute(): VacanciesResponse {
        return api.vacancies(timestamp).execute().body()!!
    }
}
