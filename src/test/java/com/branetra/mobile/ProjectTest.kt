/*
 * UI tests of a project's detail screen: its deploy status, a deploy and the row it adds to the
 * history, adding and deleting an environment variable, and the error for a blank key.
 */
package com.branetra.mobile

import androidx.compose.ui.test.hasText
import org.junit.Test

/** Project detail, deploy and its history, environment variables. */
class ProjectTest : AppTest() {
    private fun open(project: String) {
        signIn()
        click(project)
        waitForText("Deploy status")
    }

    @Test
    fun theDetailShowsTheDeployStatus() {
        open("Portfolio Site")
        // No deploy has been made yet, so the status reads not_deployed.
        waitForText("Status: not_deployed")
    }

    @Test
    fun deployChangesTheStatusAndAddsARowToTheHistory() {
        // Uses a project whose deploy yields a Download line, and the detail screen shows that
        // line only when is_android is true.
        open("Field Notes")
        click("Deploy history")
        waitForText("No deploys yet")
        click("Back")
        click("Deploy")
        waitForText("Status: success")
        waitForText("Download: https://field-notes.apps.test/app-release.apk")
        click("Deploy history")
        waitForText("success")
    }

    @Test
    fun anEnvVarAddedShowsAndIsGoneAfterDelete() {
        open("Portfolio Site")
        click("Environment variables")
        waitForText("API_TOKEN")
        // Uses the default timeout. It waits until no node displays "abc123", a value the list
        // must not show.
        compose.waitUntil { compose.onAllNodes(hasText("abc123")).fetchSemanticsNodes().isEmpty() }
        type("Key", "DEBUG")
        type("Value", "on")
        click("Save")
        // Exact match, so only a node whose whole text is "on" satisfies it.
        waitForText("on")
        click("Delete DEBUG")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("DEBUG")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aBlankKeyShowsTheError() {
        open("Portfolio Site")
        click("Environment variables")
        click("Save")
        // The app prefixes the server's detail with the HTTP status code.
        waitForText("400 Key is required")
    }
}
