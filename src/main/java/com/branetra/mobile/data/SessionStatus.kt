package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * A project's wizard session: its id and whether it is "running".
 */
@Serializable
data class SessionStatus(
    val session_id: String? = null,
    val status: String = "",
)
