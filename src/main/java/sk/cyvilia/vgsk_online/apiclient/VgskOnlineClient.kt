package sk.cyvilia.vgsk_online.apiclient

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import sk.cyvilia.vgsk_online.apiclient.model.QueryRequest
import sk.cyvilia.vgsk_online.apiclient.model.QueryResponse
import sk.cyvilia.vgsk_online.apiclient.model.RegisterRequest
import sk.cyvilia.vgsk_online.apiclient.model.RegisterResponse
import sk.cyvilia.vgsk_online.apiclient.model.VerifyResponse

interface VgskOnlineClient {

    /**
     * Call the *Verify* API with the user provided access code.
     */
    @POST("api/verify")
    @FormUrlEncoded
    fun verify(@Field("accessCode") accessCode: String): Call<VerifyResponse>

    /**
     * Call the *Query* API, and provides the device information for the boilers with the corresponding serial
     * numbers passed inside serialNumbers.
     */
    @POST("api/query")
    fun query(@Body request: QueryRequest): Call<QueryResponse>

    /**
     * Call the *Register* API to make the device-specific token visible to VGSK API
     */
    @POST("api/subscribe")
    fun register(@Body request: RegisterRequest): Call<RegisterResponse>
}
