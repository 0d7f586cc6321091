/*
 * Renders one social account as a row: a small square badge filled with the caller's colour and
 * holding the provider's first letter, followed by a column with the provider name and at most one
 * secondary line taken from the account.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.branetra.mobile.data.SocialAccount
import com.branetra.mobile.ui.theme.interFamily

/**
 * Being an extension on ColumnScope, this can only be called from inside a Column's content,
 * though the body uses nothing from that scope.
 */
@Composable
fun ColumnScope.AccountCardContent(providerColor: Color, account: SocialAccount) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(providerColor),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) keeps just the first character, so "github" shows "G"; an empty provider
            // leaves the badge as a plain coloured square.
            Text(
                account.provider.take(1).uppercase(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = interFamily,
                color = Color.White,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // replaceFirstChar changes only the first character and keeps the rest as stored, so
            // "github" becomes "Github" and an empty provider gives an empty line.
            Text(
                account.provider.replaceFirstChar { it.titlecase() },
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = interFamily,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Email takes priority over name, so only one secondary line is ever shown; when both
            // are empty the column holds just the provider line and the card is shorter.
            if (account.email.isNotEmpty()) {
                Text(
                    account.email,
                    fontSize = 12.sp,
                    fontFamily = interFamily,
                    color = MaterialTheme.colorScheme.outline,
                )
            } else if (account.name.isNotEmpty()) {
                Text(
                    account.name,
                    fontSize = 12.sp,
                    fontFamily = interFamily,
                    color = MaterialTheme.colorScheme.outline,
                )
            }
        }
    }
}
