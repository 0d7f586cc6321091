package com.branetra.mobile.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The one Retrofit client of the app. The server's base URL is the system property
 * "branetra.api.url" (ending in a slash), read on first use.
 */
object ApiClient {
    /**
     * ignoreUnknownKeys lets the response classes declare only the fields they read. Extra server
     * fields are skipped instead of failing the parse.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // A refused call carries the server's {"detail": …} as its message, so HttpException.message
    // shows it.
    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        val res = chain.proceed(chain.request())
        // peekBody reads at most 4096 bytes without consuming the body, so the converter can still
        // read it. A non-JSON body or a missing "detail" leaves the message unchanged.
        val detail = if (res.isSuccessful) null else runCatching {
            json.parseToJsonElement(res.peekBody(4096).string()).jsonObject["detail"]?.jsonPrimitive?.content
        }.getOrNull()
        if (detail == null) res else res.newBuilder().message(detail).build()
    }.build()

    /**
     * The property is read once, on first access to api. If it is unset, localhost:8000 is used.
     */
    val api: BraneTraApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("branetra.api.url", "http://localhost:8000/"))
            .client(http)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(BraneTraApi::class.java)
    }
}
