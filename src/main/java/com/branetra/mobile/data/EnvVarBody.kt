package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * Request body carrying an environment variable key and value.
 */
@Serializable
data class EnvVarBody(val key: String, val value: String)
