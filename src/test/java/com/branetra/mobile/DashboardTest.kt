/*
 * UI tests of the dashboard: an account with no projects, creating a project, the server's refusal
 * of a blank name, and the error state reached by stopping the server mid-test.
 */
package com.branetra.mobile

import com.branetra.mobile.data.TokenManager
import org.junit.Assert.assertNull
import org.junit.Test

/** The project list, its empty and error states, and the new project form. */
class DashboardTest : AppTest() {
    @Test
    fun anAccountWithNoProjectSeesNoProjectsYet() {
        // A seeded account that owns no projects.
        signIn("empty@example.com", "empty1234")
        waitForText("No projects yet")
        waitForText("0 projects")
    }

    @Test
    fun aNewProjectShowsOnTheDashboardAfterwards() {
        signIn()
        waitForText("2 projects")
        createProject("Mobile Shop")
        waitForText("3 projects")
        waitForText("Mobile Shop")
    }

    @Test
    fun aBlankNameShowsTheServersRefusal() {
        signIn()
        createProject("   ")
        // substring is needed because the app shows the server's message with extra text around
        // it, as the "400 Key is required" check elsewhere shows.
        waitForText("Project name is required", substring = true)
    }

    /**
     * Leaving for Account before stopping the server means returning to Dashboard triggers a fresh
     * load, and that load fails.
     */
    private fun dashboardWithServerDown() {
        signIn()
        waitForText("2 projects")
        click("Account")
        server.stop()
        click("Dashboard")
        waitForText("Tap to retry")
    }

    @Test
    fun aFailedLoadShowsTheErrorAndTapToRetryLoadsOnceTheServerAnswers() {
        dashboardWithServerDown()
        waitForText("Failed to connect", substring = true)
        // Restarts the same instance on the same port, so the seeded projects are still there for
        // the retry.
        server.start()
        click("Tap to retry")
        waitForText("Portfolio Site")
    }

    @Test
    fun logOutFromTheErrorStateReturnsToSignIn() {
        dashboardWithServerDown()
        click("Log out")
        waitForText("Email")
        assertNull(TokenManager(compose.activity).getToken())
    }
}
