package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * One message of a chat session.
 */
@Serializable
data class ChatMessage(
    val role: String,
    val content: String = "",
    val created_at: String = "",
)
