/*
 * Renders one screen picked by the route string in current, wiring its callbacks to the nav stack
 * and state held on MainNavContent. The dashboard stores the tapped project in selectedProject
 * before pushing "project", and the project sub-screens read it back from there. Creating a
 * project bumps refreshKey, which DashboardScreen receives, then switches to "dashboard". Both
 * logout callbacks clear the saved token in a coroutine and set token.value to null at once.
 */
package com.branetra.mobile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.branetra.mobile.ui.screens.AccountScreen
import com.branetra.mobile.ui.screens.DashboardScreen
import com.branetra.mobile.ui.screens.DeployHistoryScreen
import com.branetra.mobile.ui.screens.EnvVarsScreen
import com.branetra.mobile.ui.screens.NewProjectScreen
import com.branetra.mobile.ui.screens.ProjectDetailScreen
import com.branetra.mobile.ui.screens.WizardScreen

import kotlinx.coroutines.launch

// Shows the screen for the current route; project screens render only once a project is selected.
@Composable
operator fun MainNavContent.invoke(padding: PaddingValues) {
    // The caller's padding is applied inside fillMaxSize, so every screen stays clear of the area
    // that padding reserves.
    Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
        // Every branch dereferences token.value with !!, so this must only run while a token is
        // set. A route string that matches no branch leaves the Box empty. In onProjectClick,
        // selectedProject is assigned before pushNav, so the "project" branch finds it non-null.
        when (current) {
            "dashboard" -> DashboardScreen(token = token.value!!, onProjectClick = { p -> selectedProject.value = p; pushNav(navStack, "project") }, onLogout = { scope.launch { tokenManager.saveToken(null) }; token.value = null }, onNewProject = { pushNav(navStack, "newproject") }, refreshKey = refreshKey.value)
            "newproject" -> NewProjectScreen(token = token.value!!, onBack = { popNav(navStack) }, onCreated = { refreshKey.value = refreshKey.value + 1; switchTab(navStack, "dashboard") })
            "project" -> { val p = selectedProject.value; if (p != null) ProjectDetailScreen(project = p, token = token.value!!, onBack = { popNav(navStack) }, onRunWizard = { pushNav(navStack, "wizard") }, onEnvVars = { pushNav(navStack, "envvars") }, onDeployHistory = { pushNav(navStack, "history") }) }
            "wizard" -> { val p = selectedProject.value; if (p != null) WizardScreen(project = p, token = token.value!!, onBack = { popNav(navStack) }) }
            "envvars" -> { val p = selectedProject.value; if (p != null) EnvVarsScreen(project = p, token = token.value!!, onBack = { popNav(navStack) }) }
            "history" -> { val p = selectedProject.value; if (p != null) DeployHistoryScreen(project = p, token = token.value!!, onBack = { popNav(navStack) }) }
            "account" -> AccountScreen(token = token.value!!, onLogout = { scope.launch { tokenManager.saveToken(null) }; token.value = null })
        }
    }
}
