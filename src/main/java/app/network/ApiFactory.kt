/*
 * Builds and caches two Retrofit Api clients for the shop API: one for the tenant in
 * LocationPrefs.zone and a settings one for pointZoneName. Each client uses a Gson carrying custom
 * type adapters and an OkHttp client derived from the shared one, with 60-second timeouts and a
 * HeaderInterceptor given the same fromSettings flag. Both are created lazily under double-checked
 * locking. reset drops both, so the next getter call rebuilds them from the then-current tenant
 * and server preferences.
 */
package app.network

import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.Image
import com.foodsoul.data.dto.about.AboutWorkTime
import com.foodsoul.data.dto.about.SocialNetwork
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.foods.DaysOfWeek
import com.foodsoul.data.dto.settings.FBSettings
import com.foodsoul.data.ws.serializers.AboutWorkTimeWeekSerializer
import com.foodsoul.data.ws.serializers.DateSerializer
import com.foodsoul.data.ws.serializers.DaysOfWeekSerializer
import com.foodsoul.data.ws.serializers.FBSettingsSerializer
import com.foodsoul.data.ws.serializers.FieldErrorSerializer
import com.foodsoul.data.ws.serializers.ImageSerializer
import com.foodsoul.data.ws.serializers.SocialNetworkSerializer
import com.foodsoul.data.ws.serializers.TimePeriodSerializer
import com.foodsoul.data.ws.serializers.WorkTimeWeekSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date
import java.util.concurrent.TimeUnit

object ApiFactory {

    /** Setting that points the app at another shop API server: its base URL, the tenant is added as the first path segment. */
    const val API_URL_PROPERTY = "foodsoul.api.url"

    /**
     * Volatile, so a client written inside the lock is seen by threads that read it without taking
     * the lock.
     */
    @Volatile
    private var api: Api? = null
    @Volatile
    private var apiFromSettings: Api? = null

    /**
     * newBuilder derives from the shared client, keeping its connection pool and dispatcher, and
     * adds the timeouts and a header interceptor for the same tenant kind.
     */
    private fun createHttpClient(fromSettings: Boolean): OkHttpClient {
        return HttpClientHolder.instance.getClient()
            .newBuilder()
            .connectTimeout(60_000, TimeUnit.MILLISECONDS)
            .readTimeout(60_000, TimeUnit.MILLISECONDS)
            .addInterceptor(HeaderInterceptor(fromSettings))
            .build()
    }

    /**
     * Each call builds a new Gson with adapters for these DTO types; jsonConverter hands out the
     * same setup.
     */
    fun createGson() = GsonBuilder()
        .registerTypeAdapter(WorkTime::class.java, WorkTimeWeekSerializer())
        .registerTypeAdapter(TimePeriod::class.java, TimePeriodSerializer())
        .registerTypeAdapter(AboutWorkTime::class.java, AboutWorkTimeWeekSerializer())
        .registerTypeAdapter(SocialNetwork::class.java, SocialNetworkSerializer())
        .registerTypeAdapter(Image::class.java, ImageSerializer())
        .registerTypeAdapter(Date::class.java, DateSerializer())
        .registerTypeAdapter(FBSettings::class.java, FBSettingsSerializer())
        .registerTypeAdapter(FieldError::class.java, FieldErrorSerializer())
        .registerTypeAdapter(DaysOfWeek::class.java, DaysOfWeekSerializer())
        .create()

    fun jsonConverter(): Gson = createGson()

    private fun createRetrofit(fromSettings: Boolean) = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(createGson()))
        .apply {
            val locationPref = LocationPrefs.instance
            val tenant = if (fromSettings) locationPref.pointZoneName else locationPref.zone
            val url = if (System.getProperty(API_URL_PROPERTY) != null) {
                System.getProperty(API_URL_PROPERTY) + "$tenant/api/shop/v28/"
            } else if (SettingsPreferences.instance.isTestServer) {
                "https://$tenant.shopapi-test.example/api/shop/v28/"
            } else {
                "https://$tenant.shopapi.example/api/shop/v28/"
            }
            baseUrl(url)
        }
        .client(createHttpClient(fromSettings))
        .build()

    /** Whether [url] goes to the server that [API_URL_PROPERTY] names. */
    fun isApiServer(url: HttpUrl): Boolean =
        System.getProperty(API_URL_PROPERTY)?.toHttpUrlOrNull()?.let { it.host == url.host && it.port == url.port } == true

    /**
     * The unlocked check skips locking once the client exists; the second check inside the lock
     * stops two threads from each creating one.
     */
    fun getApi(): Api {
        if (api == null) {
            synchronized(this) {
                if (api == null) {
                    api = createRetrofit(false).create(Api::class.java)
                }
            }
        }
        // reset() may have run since the check: then a new one is made
        return api ?: getApi()
    }

    /**
     * Same scheme as getApi, but for the settings tenant, and it retries by recursion if reset
     * clears the field after creation.
     */
    fun getSettingsApi(): Api {
        if (apiFromSettings == null) {
            synchronized(this) {
                if (apiFromSettings == null) {
                    apiFromSettings = createRetrofit(true).create(Api::class.java)
                }
            }
        }
        return apiFromSettings ?: getSettingsApi()
    }

    /**
     * Callers that already hold an old Api keep using it; only later getter calls see the rebuilt
     * clients.
     */
    fun reset() {
        api = null
        apiFromSettings = null
    }
}
