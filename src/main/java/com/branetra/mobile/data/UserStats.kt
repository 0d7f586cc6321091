/*
 * Serializable counts of projects, deploys and API keys; missing fields default to zero.
 */
package com.branetra.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class UserStats(
    val projects: Int = 0,
    val deploys: Int = 0,
    val api_keys: Int = 0,
)
