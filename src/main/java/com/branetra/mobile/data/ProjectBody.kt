/*
 * Serializable project name, framework and description; a missing description decodes as an empty
 * string.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectBody(
    val name: String,
    val framework: String,
    val description: String = "",
)
