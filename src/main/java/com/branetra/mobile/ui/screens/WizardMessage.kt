package com.branetra.mobile.ui.screens

/**
 * One chat entry; toolName stays null unless the message concerns a tool.
 */
data class WizardMessage(
    val role: String,
    val content: String,
    val toolName: String? = null,
)
