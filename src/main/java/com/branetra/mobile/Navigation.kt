package com.branetra.mobile

import androidx.compose.runtime.MutableState
import com.branetra.mobile.data.Project
import com.branetra.mobile.data.TokenManager
import kotlinx.coroutines.CoroutineScope

/**
 * What the signed-in part of the app shows: the route on top of navStack and the state its screens
 * share. Drawn by MainNavContent.invoke.
 */
class MainNavContent(
    val current: String,
    val token: MutableState<String?>,
    val selectedProject: MutableState<Project?>,
    val navStack: MutableState<List<String>>,
    val refreshKey: MutableState<Int>,
    val scope: CoroutineScope,
    val tokenManager: TokenManager,
)

/**
 * The new route becomes the top that MainActivity shows. Pushing the same route twice keeps both
 * entries.
 */
fun pushNav(navStack: MutableState<List<String>>, route: String) {
    navStack.value = navStack.value + route
}

/** The root route stays. */
fun popNav(navStack: MutableState<List<String>>) {
    // With a single entry this does nothing, so Back from a tab root stays put.
    if (navStack.value.size > 1) navStack.value = navStack.value.dropLast(1)
}

/** A tab starts a new stack. */
fun switchTab(navStack: MutableState<List<String>>, tab: String) {
    // This replaces the whole stack and drops any pushed screens. For example, ["dashboard", "x"]
    // becomes ["account"].
    navStack.value = listOf(tab)
}
