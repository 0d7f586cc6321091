/*
 * Draws the top bar used by the project sub-screens and the new-project form.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.ui.theme.interFamily

/**
 * The header of a pushed screen: Back, its title and an optional second line.
 */
@Composable
internal fun BackHeader(title: String, subtitle: String?, onBack: () -> Unit) {
    // The text column takes weight 1, so it fills the width left after the back button.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onBackground)
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily)
            // With a null subtitle only the title is drawn, as on the new-project screen.
            if (subtitle != null) Text(subtitle, color = MaterialTheme.colorScheme.outline, fontSize = 12.sp, fontFamily = interFamily)
        }
    }
    // The divider is emitted after the Row rather than inside it, so it sits below the header only
    // when the caller places BackHeader in a Column, as every shown caller does.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}
