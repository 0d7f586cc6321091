package com.branetra.mobile.ui.screens

import androidx.compose.runtime.MutableState
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.DeployStatus
import com.branetra.mobile.data.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the project's deploy status in the given scope; a failure only sets error, and loading is
 * cleared on both paths.
 */
internal fun loadStatus(
    scope: CoroutineScope,
    project: Project,
    token: String,
    deployStatus: MutableState<DeployStatus>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    // error is only ever set here, never cleared. An earlier message stays after a later success
    // unless the caller resets it.
    scope.launch {
        try {
            deployStatus.value = ApiClient.api.getDeployStatus(project.slug, "Bearer $token")
        } catch (e: Exception) {
            error.value = e.message
        }
        loading.value = false
    }
}
