package com.branetra.mobile

import com.branetra.mobile.data.TokenManager

/**
 * Clears the stored session tokens.
 */
suspend fun clearSessionTokens(tokenManager: TokenManager) {
    // Suspends until the token manager finishes clearing; callers must be in a coroutine.
    tokenManager.clearTokens()
}
