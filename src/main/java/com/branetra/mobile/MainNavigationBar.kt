/*
 * Draws a two-tab bottom bar whose highlighted tab is chosen by comparing the route in current
 * with each tab's route string, and whose taps pass the shared navStack and the tapped route to
 * switchTab. Callers build an instance with the present route and stack, then call it like a
 * function inside composition. Only the strings "dashboard" and "account" select a tab; any other
 * route, say "settings", leaves both tabs unselected.
 */
package com.branetra.mobile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Bottom navigation bar switching between the dashboard and account tabs.
 */
internal class MainNavigationBar(
    private val current: String,
    private val navStack: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke() {
        // The selected item's indicator is a half-transparent primaryContainer.
        NavigationBar(
            containerColor = MaterialTheme.colorScheme.surface,
            tonalElevation = 3.dp,
        ) {
            // The route strings here must match those compared against current, or the tab never
            // shows as selected. Color.Unspecified keeps the icon's own colour rather than the
            // item's tint.
            NavigationBarItem(
                selected = current == "dashboard",
                onClick = { switchTab(navStack, "dashboard") },
                icon = {
                    Icon(
                        imageVector = Icons.Filled.Dashboard,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified,
                    )
                },
                label = { Text("Dashboard") },
                colors = NavigationBarItemDefaults.colors(
                    indicatorColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
                ),
            )
            // Mirrors the dashboard item apart from its route, icon and label, so a change to
            // size, tint or indicator colour has to be made in both items to keep the tabs
            // matching.
            NavigationBarItem(
                selected = current == "account",
                onClick = { switchTab(navStack, "account") },
                icon = {
                    Icon(
                        imageVector = Icons.Filled.AccountCircle,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified,
                    )
                },
                label = { Text("Account") },
                colors = NavigationBarItemDefaults.colors(
                    indicatorColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
                ),
            )
        }
    }
}
