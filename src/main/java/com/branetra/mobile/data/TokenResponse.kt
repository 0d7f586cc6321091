package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * Tokens returned by the login call; the access token is sent as "Bearer <access>".
 */
@Serializable
data class TokenResponse(
    val access: String,
    val refresh: String = "",
)
