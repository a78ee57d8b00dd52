/*
 * Declares the Retrofit HTTP endpoints the app calls, grouped under Mobile, Reservation and Client
 * paths plus bare paths such as bindings, payments and authorizeCard. Every method but pay is a
 * suspend function returning Response, so callers run it in a coroutine and check the status and
 * body themselves instead of getting an exception for an HTTP error status. Request bodies are
 * serialized from the request classes in this package and the wrapper packages. Relative paths
 * resolve against the base URL the Retrofit instance is built with.
 */
package com.velberio.data.api

import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import com.velberio.data.api.wrapper.request.UserRegistrationRequest
import com.velberio.data.api.wrapper.response.AuthenticationCodeResponse
import com.velberio.data.api.wrapper.response.CheckClientModerationResponse
import com.velberio.data.api.wrapper.response.ClientStatusMobile
import com.velberio.data.api.wrapper.response.GetApartmentAttributesResponse
import com.velberio.data.api.wrapper.response.GetApartmentByIdResponse
import com.velberio.data.api.wrapper.response.GetApartmentDataAddressResponse
import com.velberio.data.api.wrapper.response.GetApartmentsResponse
import com.velberio.data.api.wrapper.response.GetCalendarResponse
import com.velberio.data.api.wrapper.response.GetReservationByClientIdResponse
import com.velberio.data.api.wrapper.response.SaveClientImageResponse
import com.velberio.data.model.ApartmentFavorite
import com.velberio.data.model.ApartmentHistory
import com.velberio.data.model.ApartmentMobile

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * The phone goes as a query parameter, and the reply is typed Any, so no specific model is
     * bound to it.
     */
    @GET("Mobile/Authentication")
    suspend fun sendPhone(@Query("phone") phone: String): Response<Any>

    /**
     * Sends the phone and the code together as query strings and parses the reply into
     * AuthenticationCodeResponse.
     */
    @GET("Mobile/CheckAuthenticationUserCode")
    suspend fun sendCode(
        @Query("phone") phone: String,
        @Query("code") code: String
    ): Response<AuthenticationCodeResponse>

    @GET("Mobile/GetApartmentAtributes")
    suspend fun getApartmentAttributes(): Response<GetApartmentAttributesResponse>

    /**
     * The trailing slash is part of the path, so the request goes to
     * Mobile/GetDataAddress/?streetName=...; other paths ending in a slash behave the same way.
     */
    @GET("Mobile/GetDataAddress/")
    suspend fun getDataAddress(@Query("streetName") streetName: String): Response<GetApartmentDataAddressResponse>

    /**
     * filterApartments and getApartmentCount post the same ApartmentFilterRequest type, so one
     * filter object can drive both the list and its total.
     */
    @POST("Mobile/ApartmentsV2")
    suspend fun filterApartments(@Body apartmentFilterRequest: ApartmentFilterRequest): Response<ArrayList<ApartmentMobile>>

    @POST("Mobile/ApartmentsCountV2")
    suspend fun getApartmentCount(@Body apartmentFilterRequest: ApartmentFilterRequest): Response<ApartmentCount>

    @GET("Mobile/GetClientStatus")
    suspend fun getClientStatus(): Response<ClientStatusMobile>

    /**
     * The id is put into the path segment, so id 42 requests Mobile/GetApartmentById/42.
     */
    @GET("Mobile/GetApartmentById/{id}")
     suspend fun getApartmentById(@Path("id") id: Int): Response<GetApartmentByIdResponse>

    /**
     * All three values are passed as strings, and the apartment key is the lowercase apartmentid
     * rather than the Kotlin name.
     */
    @GET("Mobile/GetCalendar")
    suspend fun getCalendar(
        @Query("dateTime") dateTime: String,
        @Query("monthPeriod") monthPeriod: String,
        @Query("apartmentid") apartmentId: String
    ): Response<GetCalendarResponse>

    @GET("Reservation/getApartmentLockData/")
    suspend fun getLockData(@Query("lockName") lockName: String): Response<LockDataResponse>

    /**
     * The outcome comes back as a BaseVelberioResponse, whose Result, InformationMessage and
     * ResultStr fields are read alongside the HTTP status.
     */
    @POST("Reservation/CreateReservation")
    suspend fun createReservation(@Body createReservationRequest: CreateReservationRequest): Response<BaseVelberioResponse>

    @GET("Reservation/GetReservationByClientId")
    suspend fun getCurrentReservation(): Response<GetReservationByClientIdResponse>

    @GET("Reservation/GetReservationListByClientIdV2")
    suspend fun getReservationsLists(): Response<ArrayList<GetReservationByClientIdResponse>>

    @GET("Reservation/GetReservationForPeriodV2")
    suspend fun getCalendarForApartmentById(@Query("apartmentid") id: Int): Response<ReservationForPeriodResponse>

    @GET("Mobile/GetApartmentFavorites")
    suspend fun getFavorites(): Response<ArrayList<ApartmentFavorite>>

    /**
     * Adding and removing a favorite both use GET with the apartment id under the query key
     * apartmentid; the reply is typed Any.
     */
    @GET("Mobile/SetApartmentFavorites")
    suspend fun addToFavorite(@Query("apartmentid") id: Int): Response<Any>

    @GET("Mobile/DeleteApartmentFavorites")
    suspend fun removeFromFavorite(@Query("apartmentid") id: Int): Response<Any>

    @GET("Client/GetUserInfo")
    suspend fun getUserInfo(): Response<UserInfoClient>

    /**
     * openOrder and closeOrder send the same orderId query, and only the inside and outside paths
     * differ.
     */
    @GET("Reservation/ClientGetInside")
    suspend fun openOrder(@Query("orderId") id: Int): Response<Any>

    @GET("Reservation/ClientGetOutside")
    suspend fun closeOrder(@Query("orderId") id: Int): Response<Any>

    @GET("Client/ClientSettings")
    suspend fun getClientSettings(): Response<ClientSettingsResponse>

    /**
     * Multipart form: orderId and message go as named parts, a null message is left out, and each
     * element of files becomes its own part, so an empty list uploads no files.
     */
    @Multipart
    @POST("Reservation/Violations")
    suspend fun sendViolations(
        @Part("orderId") orderId: RequestBody,
        @Part("message") message: RequestBody?,
        @Part files: List<MultipartBody.Part>
    ):Response<BaseVelberioResponse>

    /**
     * Has no Mobile, Client or Reservation prefix, so it resolves directly against the base URL;
     * the reply carries a redirectUrl.
     */
    @POST("authorizeCard")
    suspend fun authorizeCard():Response<AuthorizedCardResponse>

    /**
     * Uses POST even though no body is sent.
     */
    @POST("Mobile/FAQ")
    suspend fun getFaq():Response<ArrayList<Faq>>

    @POST("Client/SaveCleint")
    suspend fun sendRegistrationSettings(@Body registrationSettings: UserRegistrationRequest):Response<Any>

    @POST("Client/SaveCleintAgreement/")
    suspend fun saveClientAgreement(@Body body: SaveClientAgreementRequest):Response<BaseVelberioResponse>

    @POST("Client/SaveCleintImage/")
    suspend fun saveClientImage(@Body body: SaveClientImageRequest):Response<SaveClientImageResponse>

    @GET("Client/GetHistoryClientReservation")
    suspend fun getHistory(): Response<ArrayList<ApartmentHistory>>

    /**
     * Card bindings are deleted and listed on the same bindings path, and deletion is keyed by a
     * Card's bindingId.
     */
    @DELETE("bindings")
    suspend fun deleteCard(@Query("bindingId") bindingId:String):Response<BaseVelberioResponse>

    @GET("bindings")
    suspend fun getCards():Response<ArrayList<Card>>

    /**
     * The two cancel calls differ only in path, and both take reservationid.
     */
    @GET("Reservation/CancelReservation")
    suspend fun cancelReservation(@Query("reservationid") reservationId: Int):Response<BaseVelberioResponse>

    @GET("Reservation/CancelReservationNoRefund")
    suspend fun cancelReservationNoRefund(@Query("reservationid") reservationId: Int):Response<BaseVelberioResponse>

    @GET("Apartment/GetApartments")
    suspend fun getApartments():Response<GetApartmentsResponse>

    @GET
    fun pay(@Url url: String):Call<BaseVelberioResponse>

    @GET("Client/CheckClientModeration/")
    suspend fun checkClientModeration():Response<CheckClientModerationResponse>

    @POST("Reservation/getPriceByDates")
    suspend fun getApartmentPriceByPeriod(@Body priceByPeriodRequest: PriceByPeriodRequest):Response<PriceByPeriodResponse>

    @GET("Client/ShouldShowApartmentToClient")
    suspend fun shouldShowApartmentToClient():Response<ShouldShowApartmentToClientResponse>

    @POST("payments")
    suspend fun payments(@Body paymentRequest: PaymentRequest):Response<BaseVelberioResponse>

    @POST("Client/BindDeviceToken")
    suspend fun bindDeviceToken(@Body bindTokenRequest: BindTokenRequest):Response<BaseVelberioResponse>

}
