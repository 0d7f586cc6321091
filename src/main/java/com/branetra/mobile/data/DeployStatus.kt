/*
 * Holds a deployment status record that kotlinx.serialization decodes, with every field optional.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let payloads missing any key still decode, and the snake_case names match the keys
 * directly.
 */
@Serializable
data class DeployStatus(
    val status: String? = null,
    val deploy_status: String? = null,
    val error: String? = null,
    val deploy_error: String? = null,
    val url: String? = null,
    val commit: String? = null,
    val deployed_at: String? = null,
    val preview_url: String? = null,
    val production_url: String? = null,
    val download_url: String? = null,
    val framework: String? = null,
    val is_android: Boolean? = null,
)
