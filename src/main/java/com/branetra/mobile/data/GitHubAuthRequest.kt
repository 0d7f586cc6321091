/*
 * Holds a single code string, serializable with kotlinx.serialization for GitHub authentication
 * requests.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class GitHubAuthRequest(val code: String)
