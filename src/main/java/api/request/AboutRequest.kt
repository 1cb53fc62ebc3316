package api.request

import com.foodsoul.data.ws.response.AboutResponse

class AboutRequest : BaseCommand<AboutResponse>(AboutResponse::class.java) {

    override fun getCacheKey(): String {
        return "getAbout_" + chainId
    }

    override fun execute(): AboutResponse {
        return getApi().about(timestamp = timestamp).execute().body()!!
    }
}
