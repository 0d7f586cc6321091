package com.branetra.mobile.ui.screens

import androidx.compose.runtime.MutableState
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.Project

/**
 * Same request as loadProjects; a success clears the error, so no stale message stays after a
 * successful retry.
 */
internal suspend fun retryLoad(
    token: String,
    projects: MutableState<List<Project>?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    try {
        projects.value = ApiClient.api.getProjects("Bearer $token")
        error.value = null
    } catch(e: Exception) { error.value = e.message }
    // Cleared on success and failure alike, ending the retry's loading state.
    loading.value = false
}
