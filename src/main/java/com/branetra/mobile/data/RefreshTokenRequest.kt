/*
 * Holds the JSON body for the refresh call, which carries the refresh token.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refresh: String
)
