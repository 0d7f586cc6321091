package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * The account's AI provider keys.
 */
@Serializable
data class ProviderKeysResponse(
    val keys: List<ProviderKeyInfo> = emptyList(),
)
