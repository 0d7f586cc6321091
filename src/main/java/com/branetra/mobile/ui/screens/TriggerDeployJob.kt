/*
 * Asks the API to deploy a project and records any failure message in error. It then clears
 * deploying and starts a status reload through loadStatus.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.runtime.MutableState
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.DeployStatus
import com.branetra.mobile.data.Project
import kotlinx.coroutines.CoroutineScope

internal suspend fun triggerDeployJob(
    project: Project,
    token: String,
    error: MutableState<String?>,
    deploying: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    scope: CoroutineScope,
    deployStatus: MutableState<DeployStatus>,
) {
    try {
        // Any exception is caught here, so this function never propagates a failure to its caller.
        ApiClient.api.triggerDeploy(project.slug, "Bearer $token")
    } catch (e: Exception) {
        error.value = e.message
    }
    deploying.value = false
    // Set before loadStatus runs, because loadStatus is handed this same loading state.
    loading.value = true
    // Refresh the deploy status whether or not the trigger succeeded
    loadStatus(scope, project, token, deployStatus, error, loading)
}
