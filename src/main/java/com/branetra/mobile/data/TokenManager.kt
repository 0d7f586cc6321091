package com.branetra.mobile.data

import android.content.Context

/**
 * Keeps the session's access token in the app's SharedPreferences.
 */
class TokenManager(context: Context) {
    /**
     * MODE_PRIVATE limits this file to this app.
     */
    private val prefs = context.getSharedPreferences("branetra_auth", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_ACCESS, null)

    /** A null token removes the saved one. */
    suspend fun saveToken(token: String?) {
        // apply writes to disk in the background, but getToken sees the new value at once.
        prefs.edit().putString(KEY_ACCESS, token).apply()
    }

    suspend fun clearTokens() {
        // This removes every key in "branetra_auth", not only the access token.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_ACCESS = "access_token"
    }
}
