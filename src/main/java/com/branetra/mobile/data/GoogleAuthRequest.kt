/*
 * Serializable request body carrying one token, encoded under the key id_token.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class GoogleAuthRequest(
    val id_token: String
)
