/*
 * Serializable chat session record; every field except id falls back to its default, such as
 * "idle" status, when its key is absent.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatSession(
    val id: String,
    val created_at: String = "",
    val title: String = "",
    val last_message: String = "",
    val status: String = "idle",
    val messages: List<ChatMessage> = emptyList()
)
