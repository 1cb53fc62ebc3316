/*
 * Declares the shop's HTTP endpoints as a Retrofit interface: each method or annotated property
 * maps to one path, and calling it only builds a retrofit2.Call that the caller then executes or
 * enqueues. Reads use GET with query parameters, writes mostly POST a JsonParams body, and uploads
 * go as multipart forms. The two geocoding calls take a full URL and headers at run time, so they
 * can reach hosts other than the shop's.
 */
package app.network

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.ws.response.AboutResponse
import com.foodsoul.data.ws.response.AddressesResponse
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.data.ws.response.AuthorizationResponse
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.CancelOrderResponse
import com.foodsoul.data.ws.response.CheckOffersReuseResponse
import com.foodsoul.data.ws.response.ClientBonusesResponse
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.data.ws.response.DocumentsResponse
import com.foodsoul.data.ws.response.FavoriteResponse
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.data.ws.response.GetChatResponse
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.data.ws.response.MessageStatusesResponse
import com.foodsoul.data.ws.response.NewCandidateResponse
import com.foodsoul.data.ws.response.NotificationResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.data.ws.response.OrderLocationResponse
import com.foodsoul.data.ws.response.SendAddressResponse
import com.foodsoul.data.ws.response.SendFeedBackResponse
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.foodsoul.data.ws.response.SettingsResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.data.ws.response.TimeResponse
import com.foodsoul.data.ws.response.TranslateResponse
import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import com.foodsoul.data.ws.response.VacanciesResponse
import com.foodsoul.data.ws.response.VersionAppResponse
import json.JsonParams
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** The shop API: one call per endpoint, relative to the tenant's base URL (see [ApiFactory]). */
interface Api {

    @GET("about")
    fun about(@Query("timestamp") timestamp: Long): Call<AboutResponse>

    @Multipart
    @POST("vacancies/candidate")
    fun addCandidate(
        @Part("vacancy_id") vacancyId: String,
        @Part("name") name: String,
        @Part("phone") phone: String,
        @Part("email") email: String,
        @Part("message") message: String,
        @Part("telegram") telegram: String,
        @Part("whatsapp") whatsapp: String,
        @Part("viber") viber: String,
        @Part("facebook") facebook: String,
        @Part("date_of_birth") dateOfBirth: String,
        @Part("gender") gender: String,
        @Part("education") education: String,
        @Part photo: MultipartBody.Part,
    ): Call<NewCandidateResponse>

    @GET("addresses")
    fun addresses(@Query("timestamp") timestamp: Long): Call<AddressesResponse>

    @POST("auth")
    fun authorize(@Body json: JsonParams): Call<AuthResponse>

    @POST("authorization")
    fun authorizeDevice(@Body body: JsonParams): Call<AuthorizationResponse>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null lastId sends only limit
     * and timestamp.
     */
    @GET("bonuses")
    fun bonuses(
        @Query("limit") limit: Int,
        @Query("last_id") lastId: String?,
        @Query("timestamp") timestamp: Long,
    ): Call<ClientBonusesResponse>

    @GET("branch")
    fun getBranchData(@Query("timestamp") timestamp: Long): Call<BranchDataResponse>

    /**
     * The order id goes in the query string; this POST has no body.
     */
    @POST("order/cancel")
    fun cancelOrder(@Query("order_id") orderId: String): Call<CancelOrderResponse>

    @POST("offers/reuse")
    fun checkOffersReuse(@Body params: JsonParams): Call<CheckOffersReuseResponse>

    /**
     * Answers with the same response type as sendWebOrder, so a check and a send can be read by
     * the same code.
     */
    @POST("order/web/check")
    fun checkWebOrder(@Body params: JsonParams): Call<SendWebOrderResponse>

    @GET("client")
    fun client(@Query("timestamp") timestamp: Long): Call<ClientResponse>

    /** Deletes the client of the session. */
    @get:DELETE("client")
    val deleteClient: Call<ClientResponse>

    /**
     * Unlike the DELETE on client declared above, this is a POST to its own path with neither body
     * nor parameters.
     */
    @POST("account/delete")
    fun deleteAccount(): Call<SuccessResponse>

    /**
     * Declared as properties: each read of the property goes through the Retrofit proxy and builds
     * a new Call, and a Call runs only once, so read the property again for every request.
     */
    @get:GET("documents")
    val documents: Call<DocumentsResponse>

    @get:GET("favorites")
    val favorites: Call<FavoriteResponse>

    /**
     * The query name is "for", a Kotlin keyword that can't name a parameter, hence feedbackFor; a
     * null lastId is left out of the URL.
     */
    @GET("feedbacks")
    fun getFeedBacks(
        @Query("limit") limit: Int,
        @Query("last_id") lastId: String?,
        @Query("timestamp") timestamp: Long,
        @Query("for") feedbackFor: String,
    ): Call<FeedBackResponse>

    @POST("feedbacks/complaint")
    fun feedback(@Body params: JsonParams): Call<SuccessResponse>

    @GET("geocoding/protocol")
    fun geocodingProtocol(): Call<GeocodingProtocolResponse>

    @GET
    fun geocodeGet(
        @Url url: String?,
        @QueryMap query: Map<String, @JvmSuppressWildcards Any?>,
        @HeaderMap headers: Map<String, String>?,
    ): Call<Any>

    /**
     * The POST counterpart of geocodeGet: the URL and headers work the same way, and the map is
     * sent as the request body through the converter.
     */
    @POST
    fun geocodePost(
        @Url url: String?,
        @HeaderMap headers: Map<String, String>?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Call<Any>

    @POST("chat")
    fun getChat(@Body body: JsonParams): Call<GetChatResponse>

    @POST("promo")
    fun promoOffer(@Body params: JsonParams): Call<GetPromoOfferResponse>

    @GET("locations")
    fun getLocations(@Query("timestamp") timestamp: Long): Call<LocationsResponse>

    @POST("logout")
    fun logout(): Call<SuccessResponse>

    @POST("chat/statuses")
    fun messageStatuses(@Body messageIds: MessageStatusBody): Call<MessageStatusesResponse>

    /**
     * Same paging parameters as bonuses in another order; they are named in the URL, so the order
     * doesn't matter on the wire.
     */
    @GET("notifications")
    fun notifications(
        @Query("timestamp") timestamp: Long,
        @Query("last_id") lastId: String?,
        @Query("limit") limit: Int,
    ): Call<NotificationResponse>

    @GET("order")
    fun orderById(@Query("order_id") orderId: String): Call<OrderHistoryResponse>

    @GET("order/feedback")
    fun orderFeedback(): Call<OrderFeedBackResponse>

    /**
     * Unlike the other list calls, this one sends no timestamp.
     */
    @GET("orders")
    fun orderHistory(@Query("limit") limit: Int, @Query("last_id") lastId: String?): Call<OrderHistoryResponse>

    @GET("order/location")
    fun orderLocation(@Query("order_id") orderId: String): Call<OrderLocationResponse>

    @POST("password/recover")
    fun recoverPassword(@Body params: JsonParams): Call<SuccessResponse>

    @POST("cart/reset")
    fun resetCart(): Call<SuccessResponse>

    /**
     * Posts the Address object itself as the body, converted by the configured converter, rather
     * than a JsonParams.
     */
    @POST("address")
    fun saveAddress(@Body address: Address): Call<SendAddressResponse>

    /**
     * The address is chosen by a query parameter with no body; the reply has the same type as
     * saveAddress.
     */
    @POST("address/select")
    fun selectAddress(@Query("address_id") addressId: Int): Call<SendAddressResponse>

    /**
     * Same path as sendFeedbackWithPhoto; this variant has no file part, so a text-only feedback
     * needs no MultipartBody.Part.
     */
    @Multipart
    @POST("feedbacks")
    fun sendFeedback(
        @Part("text") text: String,
        @Part("status") status: String,
        @Part("order_id") orderId: String,
    ): Call<SendFeedBackResponse>

    @Multipart
    @POST("feedbacks")
    fun sendFeedbackWithPhoto(
        @Part("text") text: String,
        @Part("status") status: String,
        @Part("order_id") orderId: String,
        @Part photo: MultipartBody.Part,
    ): Call<SendFeedBackResponse>

    @POST("json")
    fun sendJson(@Body body: JsonParams): Call<SuccessResponse>

    @POST("order")
    fun sendOrder(@Body order: JsonParams): Call<SendOrderResponse>

    /**
     * The token goes in the query string, not in a body.
     */
    @POST("push/token")
    fun sendPushToken(@Query("push_token") pushToken: String): Call<SendStaticResponse>

    @POST("order/web")
    fun sendWebOrder(@Body body: JsonParams): Call<SendWebOrderResponse>

    @GET("settings")
    fun settings(@Query("timestamp") timestamp: Long): Call<SettingsResponse>

    @GET("check/simple")
    fun simpleSuccess(): Call<SuccessResponse>

    @GET("check/successful")
    fun successful(): Call<SuccessResponse>

    @GET("time")
    fun time(@Query("timestamp") timestamp: Long): Call<TimeResponse>

    @GET("translate")
    fun translate(@Query("timestamp") timestamp: Long): Call<TranslateResponse>

    @POST("push/unregister")
    fun unregisterApp(): Call<SendStaticResponse>

    @POST("client/update")
    fun updateClient(@Body params: JsonParams): Call<ClientResponse>

    @POST("favorites")
    fun updateFavorite(@Body body: JsonParams): Call<UpdateFavoriteResponse>

    /**
     * The file name is a separate text part; the file itself is the unnamed part that carries its
     * own headers.
     */
    @Multipart
    @POST("image")
    fun uploadImage(@Part("file_name") fileName: String, @Part body: MultipartBody.Part): Call<SuccessResponse>

    @GET("vacancies")
    fun vacancies(@Query("timestamp") timestamp: Long): Call<VacanciesResponse>

    /**
     * Both versions go as strings in the query; the server's decision comes back only in the
     * response.
     */
    @GET("version")
    fun versionApp(@Query("os_version") osVersion: String, @Query("app_version") appVersion: String): Call<VersionAppResponse>
}
