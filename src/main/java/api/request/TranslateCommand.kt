/*
 * Fetches translations from the settings client, cached per device language.
 */
package api.request

import com.foodsoul.data.ws.response.TranslateResponse
import java.io.IOException
import java.util.Locale

class TranslateCommand : BaseCommand<TranslateResponse>(
    TranslateResponse::class.java
) {
    /**
     * The key is just the language code, such as "en", with no prefix.
     */
    override val cacheKey: String?
        get() = Locale.getDefault().language

    @Throws(IOException::class)
    override fun execute(): TranslateResponse {
        return secondaryApi.translate(timestamp = timestamp).execute().body()!!
    }
}
