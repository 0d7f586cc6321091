/*
 * Serializable project record; description, framework and status default to null, so decoding
 * tolerates their absence.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class Project(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String? = null,
    val framework: String? = null,
    val status: String? = null
)
