/*
 * Declares the backend's HTTP endpoints as a Retrofit service: sign-in and token refresh,
 * projects, chat sessions, deploys, environment variables, the account profile and provider keys.
 * Every call is a suspend function, so callers must run it from a coroutine. The sign-in and
 * refresh calls take no Authorization argument. Every other endpoint takes the Authorization
 * header as a parameter, so the caller must build the full header value and pass it on each call.
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL's path.
 */
package com.branetra.mobile.data

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface BraneTraApi {
    /**
     * The parsed body is returned directly. With this return style Retrofit throws HttpException
     * on a non-2xx reply, so a failed login arrives as an exception rather than as a value.
     */
    @POST("api/v1/auth/login/")
    suspend fun login(@Body body: LoginRequest): TokenResponse

    @POST("api/v1/auth/refresh/")
    suspend fun refreshToken(@Body body: RefreshTokenRequest): TokenResponse

    @POST("api/v1/auth/github/")
    suspend fun githubAuth(@Body body: GitHubAuthRequest): TokenResponse

    @GET("api/v1/projects/")
    suspend fun getProjects(@Header("Authorization") auth: String): List<Project>

    @POST("api/v1/projects/")
    suspend fun createProject(
        @Header("Authorization") auth: String,
        @Body body: ProjectBody,
    ): Project

    @GET("api/v1/projects/{slug}/")
    suspend fun getProject(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): Project

    @POST("api/v1/projects/{slug}/sessions/")
    suspend fun createSession(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
        @Body body: SessionCreate,
    ): ChatSession

    @GET("api/v1/projects/{slug}/sessions/status/")
    suspend fun getSessionStatus(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): SessionStatus

    @POST("api/v1/projects/{slug}/sessions/start/")
    suspend fun startSession(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): SessionStatus

    /**
     * This is separate from triggerDeploy. It posts under the sessions path and is parsed as
     * DeployResponse, while triggerDeploy posts to the project deploy path and yields
     * DeployStatus.
     */
    @POST("api/v1/projects/{slug}/sessions/deploy/")
    suspend fun deploy(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): DeployResponse

    @GET("api/v1/projects/{slug}/sessions/")
    suspend fun listSessions(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): List<ChatSession>

    /**
     * Message and model are sent as form fields rather than as a JSON body. A null model is left
     * out of the form entirely. The raw ResponseBody is returned unparsed, so the caller must read
     * it and close it.
     */
    @FormUrlEncoded
    @POST("api/v1/projects/{slug}/sessions/{session_id}/send/")
    suspend fun sendMessage(
        @Path("slug") slug: String,
        @Path("session_id") sessionId: String,
        @Header("Authorization") auth: String,
        @Field("message") message: String,
        @Field("model") model: String? = null,
    ): ResponseBody

    /**
     * Response<Unit> hands back a non-2xx status as a value to check through isSuccessful instead
     * of throwing. The other Unit-returning calls behave the same way.
     */
    @POST("api/v1/projects/{slug}/sessions/{session_id}/reset/")
    suspend fun resetSession(
        @Path("slug") slug: String,
        @Path("session_id") sessionId: String,
        @Header("Authorization") auth: String,
    ): Response<Unit>

    @GET("api/v1/projects/{slug}/deploy/status/")
    suspend fun getDeployStatus(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): DeployStatus

    @POST("api/v1/projects/{slug}/deploy/")
    suspend fun triggerDeploy(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): DeployStatus

    @GET("api/v1/projects/{slug}/deploy/history/")
    suspend fun getDeployHistory(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): List<DeployHistoryItem>

    @GET("api/v1/projects/{slug}/env/")
    suspend fun getEnvVars(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
    ): List<EnvVar>

    @POST("api/v1/projects/{slug}/env/")
    suspend fun setEnvVar(
        @Path("slug") slug: String,
        @Header("Authorization") auth: String,
        @Body body: EnvVarBody,
    ): Response<Unit>

    /**
     * Retrofit percent-encodes the key value before placing it in the URL path.
     */
    @DELETE("api/v1/projects/{slug}/env/{key}/")
    suspend fun deleteEnvVar(
        @Path("slug") slug: String,
        @Path("key") key: String,
        @Header("Authorization") auth: String,
    ): Response<Unit>

    @GET("api/v1/account/")
    suspend fun getProfile(@Header("Authorization") auth: String): UserProfile

    @POST("api/v1/auth/google/")
    suspend fun googleAuth(@Body body: GoogleAuthRequest): TokenResponse

    @GET("api/v1/account/provider-keys/")
    suspend fun getProviderKeys(@Header("Authorization") auth: String): ProviderKeysResponse

    @POST("api/v1/account/provider-keys/")
    suspend fun addProviderKey(
        @Header("Authorization") auth: String,
        @Body body: ProviderKeyBody,
    ): ProviderKeyInfo

    @PUT("api/v1/account/provider-keys/{key_id}/")
    suspend fun updateProviderKey(
        @Path("key_id") keyId: String,
        @Header("Authorization") auth: String,
        @Body body: ProviderKeyBody,
    ): ProviderKeyInfo

    @DELETE("api/v1/account/provider-keys/{key_id}/")
    suspend fun deleteProviderKey(
        @Path("key_id") keyId: String,
        @Header("Authorization") auth: String,
    ): Response<Unit>

    /**
     * This posts the same LoginRequest as login, but to a different path, and also returns
     * TokenResponse.
     */
    @POST("api/v1/auth/token/")
    suspend fun getToken(@Body body: LoginRequest): TokenResponse
}
