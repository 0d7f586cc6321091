package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * One stored AI provider key; the key itself only comes back masked.
 */
@Serializable
data class ProviderKeyInfo(
    val id: String,
    val provider: String,
    val masked_key: String = "",
    val default_model: String = "",
)
