/*
 * Serializable credential pair, encoded with the keys email and password.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String
)
