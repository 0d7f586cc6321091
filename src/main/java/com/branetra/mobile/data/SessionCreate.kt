/*
 * Holds the JSON body for creating a session, serialized under the field name project_slug.
 */
package com.branetra.mobile.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionCreate(
    @SerialName("project_slug") val projectSlug: String,
)
