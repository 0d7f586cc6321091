package com.branetra.mobile.ui.screens

import androidx.compose.runtime.MutableState
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.Project

/**
 * Fetches the project list and writes it into the caller's state, clearing an earlier error; on
 * failure only the error message is set and projects keep their previous value.
 */
internal suspend fun loadProjects(
    token: String,
    projects: MutableState<List<Project>?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    try {
        projects.value = ApiClient.api.getProjects("Bearer $token")
        error.value = null
    } catch(e: Exception) { error.value = e.message }
    // Runs on both paths, so the spinner always stops after success or failure.
    loading.value = false
}
