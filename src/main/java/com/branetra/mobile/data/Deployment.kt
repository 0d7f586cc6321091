package com.branetra.mobile.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The deployment a wizard deploy made.
 */
@Serializable
data class Deployment(
    @SerialName("display_name") val displayName: String? = null,
    val url: String? = null,
)
