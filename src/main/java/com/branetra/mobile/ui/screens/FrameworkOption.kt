/*
 * Groups the identifier and display attributes for one selectable framework.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.ui.graphics.Color

data class FrameworkOption(
    val id: String,
    val label: String,
    val color: Color,
    val emoji: String,
)
