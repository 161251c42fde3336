/*
 * Declares, as a Retrofit service interface, the HTTP calls to the mobile backend under the
 * relative m/v1 prefix: sign-in and token refresh, profile and notifications, support tickets with
 * file uploads, subscriptions and balance, medical exams, photo controls, vehicle data and
 * waybills. Retrofit builds the implementation at runtime and resolves each relative path against
 * the base URL set where the service is created. Each call suspends and yields a Response wrapper,
 * so HTTP error statuses come back as values for the caller to inspect, while transport failures
 * are thrown.
 */
package ru.torreza.blackgroup.greeenway.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppLatestResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.AuthTokensResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.BalanceOperationsResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.ChangePinRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.ChangeRequestResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.InitiateWaybillRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.InitiateWaybillResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.LoginRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.LogoutRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.MarkNotificationsReadRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.MarkNotificationsReadResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedExamSubmitResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointsResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MileagePolicyDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.NotificationsResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.PhotoControlSubmitResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.PurchaseSubscriptionRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.PurchaseSubscriptionResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.RealtimeTicketDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.RefreshRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.SendSupportMessageRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.ServiceMessageDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionTierDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportThemeDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDetailDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.VehicleResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillOutsidePointsDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillReadinessDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillsResponse

/**
 * Retrofit generates the implementation through a dynamic proxy, so each function's annotations
 * alone decide the HTTP method, the path and how the arguments are encoded.
 */
interface MobileApi {

    /**
     * Login and refresh both answer with the same AuthTokensResponse shape.
     */
    @POST("m/v1/auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthTokensResponse>

    @POST("m/v1/auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): Response<AuthTokensResponse>

    /**
     * Response<Unit> discards any response body, so only the status code tells the caller whether
     * the call succeeded.
     */
    @POST("m/v1/auth/logout")
    suspend fun logout(@Body body: LogoutRequest): Response<Unit>

    @POST("m/v1/me/pin")
    suspend fun changePin(@Body body: ChangePinRequest): Response<Unit>

    @GET("m/v1/me")
    suspend fun me(): Response<MeResponse>

    @GET("m/v1/me/service-messages")
    suspend fun serviceMessages(): Response<List<ServiceMessageDto>>

    /**
     * Retrofit URL-encodes the id before putting it into the path, so an id containing slashes or
     * spaces cannot change the route.
     */
    @POST("m/v1/me/service-messages/{id}/ack")
    suspend fun ackServiceMessage(@Path("id") id: String): Response<Unit>

    /**
     * A null limit or offset leaves that query parameter out, which leaves paging to server
     * defaults. For example, limit = 20 and offset = 40 ask for the third page of twenty.
     */
    @GET("m/v1/me/notifications")
    suspend fun notifications(
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null,
    ): Response<NotificationsResponse>

    @POST("m/v1/me/notifications/read")
    suspend fun markNotificationsRead(@Body body: MarkNotificationsReadRequest): Response<MarkNotificationsReadResponse>

    /**
     * A null scope leaves the parameter out of the URL.
     */
    @GET("m/v1/me/support/tickets")
    suspend fun supportTickets(@Query("scope") scope: String? = null): Response<List<SupportTicketDto>>

    @GET("m/v1/me/support/tickets/{id}")
    suspend fun supportTicket(@Path("id") id: String): Response<SupportTicketDetailDto>

    /**
     * Returns the whole updated ticket rather than only the new message, so a caller can replace
     * its ticket detail in one step.
     */
    @POST("m/v1/me/support/tickets/{id}/messages")
    suspend fun sendSupportMessage(
        @Path("id") id: String,
        @Body body: SendSupportMessageRequest,
    ): Response<SupportTicketDetailDto>

    /**
     * Text fields go as RequestBody parts under fixed names; photos and logs carry their own part
     * names inside each MultipartBody.Part. An empty photos list adds no parts, and a null logs
     * part is left out.
     */
    @Multipart
    @POST("m/v1/me/support/tickets")
    suspend fun createSupportTicket(
        @Part("themeIds") themeIds: RequestBody,
        @Part("body") body: RequestBody,
        @Part photos: List<MultipartBody.Part>,
        @Part logs: MultipartBody.Part?,
        @Part("appVersion") appVersion: RequestBody,
        @Part("appBuild") appBuild: RequestBody,
    ): Response<SupportTicketDetailDto>

    /**
     * A null logs or body part is left out, so an upload may carry only photos or only text.
     */
    @Multipart
    @POST("m/v1/me/support/tickets/{id}/attachments")
    suspend fun sendSupportAttachment(
        @Path("id") id: String,
        @Part photos: List<MultipartBody.Part>,
        @Part logs: MultipartBody.Part?,
        @Part("body") body: RequestBody?,
    ): Response<SupportTicketDetailDto>

    @Streaming
    @GET("m/v1/me/support/tickets/{id}/attachments/{attachmentId}")
    suspend fun downloadSupportAttachment(
        @Path("id") id: String,
        @Path("attachmentId") attachmentId: String,
    ): Response<ResponseBody>

    @GET("m/v1/me/support/themes")
    suspend fun supportThemes(): Response<List<SupportThemeDto>>

    @GET("m/v1/me/mileage-policy")
    suspend fun mileagePolicy(): Response<MileagePolicyDto>

    /**
     * Because platform has a default and comes first, a caller that keeps the default must pass
     * currentVersionCode by name.
     */
    @GET("m/v1/app/latest")
    suspend fun appLatest(
        @Query("platform") platform: String = "android",
        @Query("currentVersionCode") currentVersionCode: Int,
    ): Response<AppLatestResponse>

    @GET("m/v1/med-points")
    suspend fun medPoints(): Response<MedPointsResponse>

    /**
     * With no argument, an empty map is sent as the body. Its exact form on the wire depends on
     * the converter installed on the Retrofit instance.
     */
    @POST("m/v1/me/accept-policy")
    suspend fun acceptPolicy(@Body body: Map<String, String?> = emptyMap()): Response<Unit>

    /**
     * This POST has no body parameter, so Retrofit sends an empty request body.
     */
    @POST("m/v1/realtime/ticket")
    suspend fun realtimeTicket(): Response<RealtimeTicketDto>

    @GET("m/v1/me/subscription-tiers")
    suspend fun subscriptionTiers(): Response<List<SubscriptionTierDto>>

    @POST("m/v1/me/subscription/purchase")
    suspend fun purchaseSubscription(
        @Body body: PurchaseSubscriptionRequest,
    ): Response<PurchaseSubscriptionResponse>

    @PUT("m/v1/me/subscription/auto-renew")
    suspend fun setAutoRenew(
        @Body body: AutoRenewRequest,
    ): Response<AutoRenewDto>

    /**
     * Unlike notifications, this list pages by a cursor string rather than by an offset. A null
     * limit or cursor is left out of the URL.
     */
    @GET("m/v1/me/balance/operations")
    suspend fun balanceOperations(
        @Query("limit") limit: Int? = null,
        @Query("cursor") cursor: String? = null,
    ): Response<BalanceOperationsResponse>

    @GET("m/v1/me/waybill-readiness")
    suspend fun waybillReadiness(): Response<WaybillReadinessDto>

    @GET("m/v1/me/waybill-outside-points")
    suspend fun waybillOutsidePoints(): Response<WaybillOutsidePointsDto>

    /**
     * The video part is required, while photos may be an empty list. The parts are written into
     * the multipart body in parameter order: video, then photos, then the payload.
     */
    @Multipart
    @POST("m/v1/me/med-exams/{id}/submit")
    suspend fun submitMedExam(
        @Path("id") id: String,
        @Part video: MultipartBody.Part,
        @Part photos: List<MultipartBody.Part>,
        @Part("payload") payload: RequestBody,
    ): Response<MedExamSubmitResponse>

    /**
     * Works like the exam submit but has no video. The payload's content type is whatever the
     * caller set on its RequestBody.
     */
    @Multipart
    @POST("m/v1/me/photo-controls/{id}/submit")
    suspend fun submitPhotoControl(
        @Path("id") id: String,
        @Part photos: List<MultipartBody.Part>,
        @Part("payload") payload: RequestBody,
    ): Response<PhotoControlSubmitResponse>

    @GET("m/v1/me/vehicle")
    suspend fun vehicle(): Response<VehicleResponse>

    /**
     * Here the payload goes before the photos, the reverse of the exam and photo-control submits,
     * because part order follows parameter order.
     */
    @Multipart
    @POST("m/v1/me/change-requests")
    suspend fun submitChangeRequest(
        @Part("payload") payload: RequestBody,
        @Part photos: List<MultipartBody.Part>,
    ): Response<ChangeRequestResponse>

    @GET("m/v1/me/waybills")
    suspend fun waybills(): Response<WaybillsResponse>

    /**
     * Posts to the same path as initiateWaybillWithOverage but with an empty body. The server can
     * tell the two requests apart only by whether the body carries an InitiateWaybillRequest.
     */
    @POST("m/v1/me/waybills")
    suspend fun initiateWaybill(): Response<InitiateWaybillResponse>

    @POST("m/v1/me/waybills")
    suspend fun initiateWaybillWithOverage(
        @Body body: InitiateWaybillRequest,
    ): Response<InitiateWaybillResponse>

    /**
     * Answers with the waybill as it stands after closing.
     */
    @POST("m/v1/me/waybills/{id}/close")
    suspend fun closeWaybill(@Path("id") id: String): Response<WaybillDto>

    /**
     * Like the attachment download, the EPL file is streamed, and the caller must consume and
     * close the ResponseBody.
     */
    @Streaming
    @GET("m/v1/me/waybills/{id}/epl/download")
    suspend fun downloadEpl(@Path("id") id: String): Response<ResponseBody>
}
