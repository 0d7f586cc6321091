/*
 * Gives everything inside BraneTraTheme a Material 3 light scheme whose primary is brandPrimary.
 * Colour roles not set here keep lightColorScheme's defaults. interFamily wraps the one bundled
 * inter font resource.
 */
package com.branetra.mobile.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.branetra.mobile.R

val interFamily = FontFamily(Font(R.font.inter))

@Composable
fun BraneTraTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = brandPrimary,
            onPrimary = Color.White,
            primaryContainer = Color(0xFFE0E7FF),
            onPrimaryContainer = Color(0xFF1E1B4B),
        ),
        content = content,
    )
}
