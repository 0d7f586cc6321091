/*
 * Holds the JSON reply of a token refresh, which carries only the new access token.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponse(
    val access: String
)
