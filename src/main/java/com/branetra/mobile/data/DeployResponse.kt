package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * Result of the wizard's deploy; deployment is null when the server names none.
 */
@Serializable
data class DeployResponse(
    val deployment: Deployment? = null,
)
