package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * A linked sign-in provider; email and name are empty when the provider gave none.
 */
@Serializable
data class SocialAccount(
    val provider: String,
    val email: String = "",
    val name: String = "",
)
