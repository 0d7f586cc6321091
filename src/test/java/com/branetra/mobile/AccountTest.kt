/*
 * UI tests of the account screen, each starting signed in as the seeded demo account. They cover
 * the profile with its stats and social account, adding, editing and deleting one AI provider key,
 * and logging out.
 */
package com.branetra.mobile

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.branetra.mobile.data.TokenManager
import org.junit.Assert.assertNull
import org.junit.Test

/** The profile, the AI provider keys and logging out. */
class AccountTest : AppTest() {
    @Test
    fun theProfileShowsTheSeededAccountAndStatsThatFollowTheState() {
        signIn()
        createProject("Mobile Shop")
        // Waiting for the count to reach 3 (the seeded 2 plus the new one) before opening Account
        // ensures the stats are fetched after the create.
        waitForText("3 projects")
        click("Account")
        waitForText("Demo User")
        waitForText("Github")
        waitForText("demo-dev")
        waitForText("Projects: 3")
    }

    @Test
    fun aKeyAddedShowsMaskedChangesItsModelAndIsGoneAfterDelete() {
        signIn()
        click("Account")
        waitForText("API keys: 0")
        type("Provider", "openai")
        type("API key", "sk-test-123456789")
        type("Default model", "gpt-4o")
        click("Add key")
        // Expected mask of "sk-test-123456789": the first three characters, an ellipsis, then the
        // last four, "sk-…6789", followed by the model.
        waitForText("sk-…6789 · gpt-4o")
        waitForText("API keys: 1")
        click("openai")
        // Replaces the field's text instead of appending to it, as type() would.
        compose.onNodeWithText("Default model").performTextReplacement("gpt-4.1")
        click("Save key")
        waitForText("sk-…6789 · gpt-4.1")
        click("Delete openai key")
        waitForText("API keys: 0")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("openai")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun logOutReturnsToSignInWithNoTokenSaved() {
        signIn()
        click("Account")
        click("Log out")
        waitForText("Email")
        // Reads the token store directly, so the check does not depend on what the screen shows.
        assertNull(TokenManager(compose.activity).getToken())
    }
}
