package com.branetra.mobile.data

import kotlinx.serialization.Serializable

/**
 * The signed-in account with its counts and linked sign-in providers.
 */
@Serializable
data class UserProfile(
    val email: String,
    val name: String = "",
    val stats: UserStats = UserStats(),
    val social_accounts: List<SocialAccount> = emptyList(),
)
