package com.branetra.mobile.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The top byte is alpha; with 0xFF every colour in this file is fully opaque.
 */
val brandPrimary = Color(0xFF4F46E5)
val accentSuccess = Color(0xFF22C55E)

// One colour a framework, as the dashboard and the framework picker show them.
val frameworkNextJs = Color(0xFF111827)
val frameworkReact = Color(0xFF0EA5E9)
val frameworkVue = Color(0xFF10B981)
val frameworkSvelte = Color(0xFFF97316)
val frameworkDotNet = Color(0xFF7C3AED)
val frameworkAndroid = Color(0xFF65A30D)
val frameworkDefault = Color(0xFF6B7280)
