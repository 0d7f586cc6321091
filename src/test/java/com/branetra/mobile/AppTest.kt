/*
 * Shared base for the app's UI tests. It supplies helpers that wait up to 15 seconds for a node
 * matched by text or content description, then click it or type into a labelled field. signIn and
 * createProject are built from those helpers. The server port is chosen once per JVM in the
 * companion, and the server is started before and stopped after each test on that same port.
 */
package com.branetra.mobile

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.branetra.stub.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.ServerSocket

/**
 * Launches MainActivity against a fresh stand-in server (stubs/) for each test; the app finds the
 * server through the "branetra.api.url" setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Set in startServer before each test. Tests may also stop and restart it to simulate an
     * outage.
     */
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // A new instance per test, so projects, keys and tokens created in one test are not seen
        // by the next.
        server = StubServer(port).start()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * waitUntil throws once 15 000 ms pass without a match. More than one matching node still
     * counts as found.
     */
    fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * With substring false the node's whole text must equal the given text.
     */
    fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    /** Clicks the control with this text or content description. */
    fun click(text: String) {
        // Requiring a click action keeps a plain label with the same words from being matched
        // instead of the control.
        val control = (hasText(text) or hasContentDescription(text)) and hasClickAction()
        waitFor(control)
        // onNode fails if more than one node matches, so each clicked text must be unique among
        // clickable nodes.
        compose.onNode(control).performClick()
    }

    /**
     * No wait here: the labelled field must already be on screen. performTextInput appends to
     * whatever the field holds.
     */
    fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    fun signIn(email: String = "demo@example.com", password: String = "demo1234") {
        type("Email", email)
        type("Password", password)
        click("Sign in")
    }

    fun createProject(name: String) {
        click("New project")
        type("Name", name)
        click("Create")
    }

    companion object {
        /**
         * ServerSocket(0) lets the OS pick a free port, and use closes the socket at once so the
         * server can bind it. As a companion value this runs when AppTest is first initialised,
         * before any test builds its rule and launches the activity, so the property is set in
         * time.
         */
        val port: Int = ServerSocket(0).use { it.localPort }.also {
            System.setProperty("branetra.api.url", "http://127.0.0.1:$it/")
        }
    }
}
