package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * Environment variable of a project.
 */
@Serializable
data class EnvVar(
    val key: String,
    val value: String,
    val is_secret: Boolean = false,
)
