package com.branetra.mobile

import com.branetra.mobile.data.TokenManager

/**
 * Clears the stored session tokens; same behaviour as [clearSessionTokens].
 */
suspend fun clearSessionTokensAlt(tokenManager: TokenManager) {
    // Suspends like clearSessionTokens; both functions make the same single call.
    tokenManager.clearTokens()
}
