/*
 * Sends a create-project request built from the trimmed form fields. On success it calls
 * onCreated; if anything fails, it stores the exception message in error.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.runtime.MutableState
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.ProjectBody

internal suspend fun createProjectJob(
    token: String,
    onCreated: () -> Unit,
    name: MutableState<String>,
    selectedFramework: MutableState<String>,
    description: MutableState<String>,
    error: MutableState<String?>,
    creating: MutableState<Boolean>,
) {
    try {
        ApiClient.api.createProject(
            "Bearer $token",
            ProjectBody(name.value.trim(), selectedFramework.value, description.value.trim()),
        )
        onCreated()
    } catch (e: Exception) {
        error.value = e.message
    }
    // Runs after either outcome, so creating is cleared even when the request throws.
    creating.value = false
}
