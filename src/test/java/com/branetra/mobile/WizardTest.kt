/*
 * UI tests of the wizard chat, opened from a seeded project. Each test types into the "Message..."
 * field and taps Send, then waits for the reply text the server builds from the chosen model and
 * the message. Layout order is checked through node bounds, and the deploy dialog and the model
 * picker are driven by their visible labels.
 */
package com.branetra.mobile

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Test

/** The wizard chat: session, streamed replies, tools, models, deploy. */
class WizardTest : AppTest() {
    /**
     * Waits for the empty-chat hint, so a test starts with the session ready and no messages.
     */
    private fun openWizard() {
        signIn()
        click("Portfolio Site")
        click("Wizard")
        waitForText("Ask the wizard anything")
    }

    private fun send(message: String) {
        type("Message...", message)
        click("Send")
    }

    @Test
    fun aMessageShowsTheUserBubbleAndTheStreamedReplyInOneBubble() {
        openWizard()
        send("Hello there")
        waitForText("Hello there")
        // The full sentence must sit in one node. A reply split across several bubbles would never
        // match, since waitForText needs exact whole text.
        waitForText("[glm-5.1] You asked: \"Hello there\". Your message has 2 words.")
    }

    @Test
    fun textAfterAToolCallShowsBelowTheToolBubble() {
        openWizard()
        send("Which env vars are set?")
        // The message mentions env, which makes the reply include a list_env_vars tool call and
        // its result before the text.
        val reply = "[glm-5.1] You asked: \"Which env vars are set?\". The project has 2 environment variables."
        waitForText(reply)
        // Top edge in root coordinates; a smaller value is higher on screen.
        fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
        // Expected order from top: the tool-call bubble, its result, then the reply text.
        assertTrue(top("Using: list_env_vars") < top("NODE_ENV, API_TOKEN"))
        assertTrue(top("NODE_ENV, API_TOKEN") < top(reply))
    }

    @Test
    fun afterDeployTheDialogShowsTheDeploymentAndTheNextMessageStillGetsItsReply() {
        openWizard()
        click("🚀 Deploy")
        // The deployment name and its URL are one text node separated by a newline.
        waitForText("✅ Portfolio Site #1\nhttps://portfolio-site.apps.test")
        click("OK")
        send("Still there?")
        waitForText("[glm-5.1] You asked: \"Still there?\". Your message has 2 words.")
    }

    @Test
    fun theModelPickedIsTheOneTheNextReplyIsMadeWith() {
        openWizard()
        // Tapping the current model name opens the picker.
        click("glm-5.1")
        click("GPT-OSS 120B")
        send("Hi")
        // The bracketed tag names the model the reply was made with, so it proves the pick
        // travelled with the message.
        waitForText("[gpt-oss-120b] You asked: \"Hi\". Your message has 1 word.")
    }

    @Test
    fun aBlankMessageSendsNothing() {
        openWizard()
        type("Message...", "   ")
        // Whitespace-only input leaves Send disabled. The empty-chat hint still showing confirms
        // no message was added.
        compose.onNode(hasContentDescription("Send")).assertIsNotEnabled()
        compose.onNodeWithText("Ask the wizard anything").assertExists()
    }
}
