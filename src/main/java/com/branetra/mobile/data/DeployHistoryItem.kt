/*
 * Serializable deploy history entry; commit SHA and error message may be null and default to null
 * when absent.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class DeployHistoryItem(
    val id: Int,
    val status: String = "",
    val created_at: String = "",
    val git_commit_sha: String? = null,
    val error_message: String? = null
)
