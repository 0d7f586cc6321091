/*
 * Chooses between the sign-in screen and the signed-in app from a single token state. A successful
 * login writes the new token into that state, which switches the branch. The signed-in branch
 * keeps a route stack, the chosen project and a refresh counter, and hands them with the token to
 * the bottom bar and to MainNavContent.
 */
package com.branetra.mobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.branetra.mobile.data.Project
import com.branetra.mobile.data.TokenManager
import com.branetra.mobile.ui.screens.LoginScreen
import com.branetra.mobile.ui.theme.BraneTraTheme

/**
 * The start: sign-in while no token is saved, else the dashboard and account tabs.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tokenManager = TokenManager(this)
        setContent {
            BraneTraTheme {
                // The token is read from storage only on first composition; after that, changes
                // reach the UI only through this state.
                val token = remember { mutableStateOf(tokenManager.getToken()) }
                val scope = rememberCoroutineScope()
                if (token.value == null) {
                    LoginScreen(tokenManager = tokenManager, onLoggedIn = { token.value = it })
                } else {
                    // These are remembered inside this branch, so each new sign-in starts again at
                    // "dashboard" with no project chosen.
                    val navStack = remember { mutableStateOf(listOf("dashboard")) }
                    val selectedProject = remember { mutableStateOf<Project?>(null) }
                    val refreshKey = remember { mutableStateOf(0) }
                    val current = navStack.value.last()
                    Scaffold(bottomBar = { MainNavigationBar(current, navStack)() }) { padding ->
                        MainNavContent(current, token, selectedProject, navStack, refreshKey, scope, tokenManager)(padding)
                    }
                }
            }
        }
    }
}
