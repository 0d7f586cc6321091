/*
 * Serializable provider and API key record; property names serve as keys, so snake_case appears
 * unchanged.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class ProviderKeyBody(
    val provider: String,
    val api_key: String,
    val default_model: String = "",
)
