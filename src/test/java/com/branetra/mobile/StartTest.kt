package com.branetra.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import com.branetra.mobile.data.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/** The start, sign-in, the tabs and the token's clearing. */
class StartTest : AppTest() {
    @Test
    fun withNoTokenSignInShowsAndTheSeededAccountReachesTheDashboardAlsoAtTheNextStart() {
        // Robolectric starts each test with empty app storage, so no token is saved and sign-in
        // shows.
        compose.onNodeWithText("Email").assertIsDisplayed()
        signIn()
        waitForText("2 projects")
        waitForText("Portfolio Site")
        assertNotNull(TokenManager(compose.activity).getToken())
        // A new start with the saved token opens the tabs, not sign-in. (Its list isn't awaited: in
        // the test's dispatcher a load finishing during a new window's first composition can be
        // missed by the recomposer.)
        compose.activityRule.scenario.recreate()
        waitForText("Account")
        // After recreation the sign-in field must be absent, not just hidden.
        compose.onNodeWithText("Email").assertDoesNotExist()
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndStaysOnSignIn() {
        signIn(password = "nope")
        waitForText("Invalid email or password", substring = true)
        compose.onNodeWithText("Email").assertIsDisplayed()
        // A refused sign-in must leave nothing saved.
        assertNull(TokenManager(compose.activity).getToken())
    }

    @Test
    fun theBottomBarSwitchesToAccountAndBack() {
        signIn()
        waitForText("2 projects")
        click("Account")
        // The account screen shows the signed-in email.
        waitForText("demo@example.com")
        click("Dashboard")
        waitForText("2 projects")
    }

    @Test
    fun clearSessionTokensEmptiesTheSavedToken() {
        val tokens = TokenManager(compose.activity)
        // Each clear function is checked after a fresh save, so one passing cannot hide the other
        // failing.
        runBlocking {
            tokens.saveToken("t1")
            clearSessionTokens(tokens)
            assertEquals(null, tokens.getToken())
            tokens.saveToken("t2")
            clearSessionTokensAlt(tokens)
        }
        // This is read after runBlocking returns, so the second clear has finished.
        assertNull(tokens.getToken())
    }
}
