/*
 * A chat screen for one project that finds or starts a wizard session, sends the user's prompts to
 * a chosen model, shows the streamed replies and offers a one-tap deploy. WizardScreen keeps all
 * screen state in remembered Compose state. It hands the shared messages list and a sending setter
 * to sendAndStream, which appends the user turn and an assistant placeholder, then rewrites that
 * placeholder as stream events arrive. MessageBubble draws each entry by its role. send() returns
 * without sending until the startup lookup has stored a session id.
 */
package com.branetra.mobile.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.Project
import com.branetra.mobile.ui.theme.interFamily
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

/**
 * One chat entry. sendAndStream writes role as "user", "assistant" or "tool", and sets toolName
 * only for tool_call and tool_result events.
 */
data class WizardMessage(val role: String, val content: String, val toolName: String? = null)

/**
 * Each pair is the model id sent with every message, then the label shown in the picker menu; the
 * header shows the id of the current choice, not its label.
 */
val AVAILABLE_MODELS = listOf(
    "glm-5.1" to "GLM-5.1 (Default)",
    "glm-4.6" to "GLM-4.6 (Fast)",
    "gpt-oss-120b" to "GPT-OSS 120B",
)

/**
 * Composable for the whole wizard screen. project.slug selects the session and the deploy target,
 * token goes out as a bearer credential, and onBack runs from the header's back arrow. State lives
 * in remember blocks, so it survives recomposition but starts fresh each time the screen enters
 * composition.
 */
@Composable
fun WizardScreen(project: Project, token: String, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current
    /**
     * Null until the startup lookup succeeds; if both the status and start calls fail, it stays
     * null and send() does nothing.
     */
    var sessionId by remember { mutableStateOf<String?>(null) }
    /**
     * Starts true, so a spinner replaces the message list and input row until the session lookup
     * ends, whether or not it succeeded.
     */
    var loading by remember { mutableStateOf(true) }
    var sending by remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    /**
     * Must match an id in AVAILABLE_MODELS; this one is the first entry.
     */
    var selectedModel by remember { mutableStateOf("glm-5.1") }
    var showModelPicker by remember { mutableStateOf(false) }
    /**
     * Shared with sendAndStream, which changes it in place; the LazyColumn and the scroll effect
     * read it directly.
     */
    val messages = remember { mutableStateListOf<WizardMessage>() }
    var deploying by remember { mutableStateOf(false) }
    /**
     * Text for the deploy dialog, set by the deploy click on success or failure before
     * showDeployDialog turns true.
     */
    var deployResult by remember { mutableStateOf<String?>(null) }
    var showDeployDialog by remember { mutableStateOf(false) }

    BackHandler(enabled = false) { onBack() }

    /**
     * Keyed on the slug, so the lookup runs again when a different project is shown. Status is
     * asked first, and a fresh session is started directly only if that call throws.
     */
    LaunchedEffect(project.slug) {
        scope.launch {
            try {
                val status = ApiClient.api.getSessionStatus(project.slug, "Bearer $token")
                var sid = status.session_id
                // When the server reports "running", the id from startSession replaces the status
                // id; if that start call throws, the status id is kept.
                if (status.status == "running") {
                    sid = try { ApiClient.api.startSession(project.slug, "Bearer $token").session_id } catch (_: Exception) { sid }
                }
                sessionId = sid
            } catch (_: Exception) {
                try {
                    val session = ApiClient.api.startSession(project.slug, "Bearer $token")
                    sessionId = session.session_id
                } catch (_: Exception) {}
            }
            // Runs after either branch, so the UI leaves the loading state even without a session
            // id.
            loading = false
        }
    }

    /**
     * Only additions change the size, so this scrolls when a user turn, placeholder or tool bubble
     * is added, not while streamed text grows inside an existing bubble.
     */
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1) }

    /**
     * Shared by the keyboard's Send action and the send button, so both go through the same
     * guards.
     */
    fun send() {
        val msg = input.trim()
        // A null session id ends here before the input is cleared, so the typed text stays in the
        // field.
        val sid = sessionId ?: return
        // Blocks a second prompt while a stream is still running; sendAndStream itself flips
        // sending to true.
        if (msg.isBlank() || sending) return
        // Cleared before the request starts, so the field is empty while the reply streams.
        input = ""
        keyboardController?.hide()
        scope.launch {
            // The lambda is the only way sendAndStream updates sending, which drives the header
            // spinner and the send button.
            sendAndStream(msg, sid, project.slug, token, selectedModel, messages) { sending = it }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Spacer(modifier = Modifier.height(32.dp))
        // Header row
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onBackground)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text("Wizard", color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily)
                Text(project.name, color = MaterialTheme.colorScheme.outline, fontSize = 10.sp, fontFamily = interFamily)
            }
            // Visible from just after the user turn is added until sendAndStream finishes or
            // catches an error.
            if (sending) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.onBackground, strokeWidth = 2.dp)
            // Deploy button
            Button(
                onClick = {
                    deploying = true
                    scope.launch {
                        try {
                            // Every call, the session status and start calls included, sends the
                            // token with a "Bearer " prefix.
                            val res = ApiClient.api.deploy(project.slug, "Bearer $token")
                            // With a display name and url, the name follows the check mark on the
                            // first line and the url is on the second; a null deployment gives "✅
                            // Deployed!" and an empty second line.
                            deployResult = "✅ ${res.deployment?.displayName ?: "Deployed!"}\n${res.deployment?.url ?: ""}"
                        } catch (e: Exception) {
                            deployResult = "❌ Deploy failed: ${e.message}"
                        }
                        // Reached after both branches, so the button re-enables and the dialog
                        // opens whether or not the deploy worked.
                        deploying = false
                        showDeployDialog = true
                    }
                },
                enabled = !deploying,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
            ) {
                // A spinner replaces the label while the request runs, and enabled = !deploying
                // blocks a second deploy meanwhile.
                if (deploying) {
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
                } else {
                    Text("🚀 Deploy", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
                }
            }
            // Model picker
            Text(
                selectedModel,
                modifier = Modifier.padding(end = 8.dp).clickable { showModelPicker = !showModelPicker }
                    .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = interFamily,
            )
            // The model Text above toggles this menu; dismissing it or picking an item closes it.
            DropdownMenu(expanded = showModelPicker, onDismissRequest = { showModelPicker = false }) {
                for ((id, label) in AVAILABLE_MODELS) {
                    // The choice applies to the next message; a stream already running keeps the
                    // model value it was started with.
                    DropdownMenuItem(text = { Text(label) }, onClick = { selectedModel = id; showModelPicker = false })
                }
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        // Messages
        if (loading) {
            // Fills the space under the header; the input row is not composed at all until loading
            // ends.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.onBackground, strokeWidth = 2.dp)
            }
        } else {
            // This empty state shows until the first send adds the user turn.
            if (messages.isEmpty()) {
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Ask the wizard anything", color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
                        Spacer(modifier = Modifier.height(4.dp))
                        Text("Build a feature, fix a bug, deploy...", color = MaterialTheme.colorScheme.outline, fontSize = 12.sp, fontFamily = interFamily)
                    }
                }
            } else {
                // weight(1f) gives the list whatever height the header and input row leave, which
                // keeps the input at the bottom.
                LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), state = listState, contentPadding = PaddingValues(16.dp, 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(messages) { MessageBubble(it) }
                }
            }

            // Input row
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp).navigationBarsPadding().imePadding(), verticalAlignment = Alignment.Bottom) {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(fontFamily = interFamily, fontSize = 14.sp),
                    placeholder = { Text("Message...", color = MaterialTheme.colorScheme.outline, fontSize = 14.sp, fontFamily = interFamily) },
                    shape = RoundedCornerShape(0.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(onSend = { send() }),
                    singleLine = false, maxLines = 5,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.surface, unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                        cursorColor = MaterialTheme.colorScheme.onBackground, focusedIndicatorColor = MaterialTheme.colorScheme.onBackground,
                        unfocusedIndicatorColor = MaterialTheme.colorScheme.outline,
                    ),
                )
                Spacer(modifier = Modifier.size(8.dp))
                // Enabled only for the same blank and sending checks as send(), not the session
                // check, so with no session id a tap does nothing.
                IconButton(onClick = { send() }, enabled = input.isNotBlank() && !sending) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = if (input.isNotBlank() && !sending) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.outline)
                }
            }
        }
        // Shown after each deploy attempt ends; OK and dismissal only hide it, and the next
        // attempt overwrites deployResult.
        if (showDeployDialog) {
            AlertDialog(
                onDismissRequest = { showDeployDialog = false },
                confirmButton = { TextButton(onClick = { showDeployDialog = false }) { Text("OK") } },
                title = { Text("Deploy") },
                text = { Text(deployResult ?: "Unknown", fontSize = 14.sp, fontFamily = interFamily) }
            )
        }
    }
}

/**
 * Sends one prompt and streams the reply into messages. It appends the user turn and an empty
 * assistant placeholder, posts the prompt, then reads the response line by line, applying each
 * "data: " JSON event to the list. A thrown exception is written into the current assistant slot
 * as "Error: …", and onSending(false) runs after both success and a caught exception.
 */
private suspend fun sendAndStream(
    text: String,
    sessionId: String,
    slug: String,
    token: String,
    model: String,
    messages: SnapshotStateList<WizardMessage>,
    onSending: (Boolean) -> Unit,
) {
    // Added before any network call, so the user's turn shows even if the request fails.
    messages.add(WizardMessage("user", text))
    onSending(true)
    // The placeholder assistant message sits at this index; the stream handlers overwrite
    // messages[aiIdx] in place instead of appending, so streamed text grows inside one bubble.
    // A tool_result moves it to the new slot it adds, so later text goes below the tool bubble.
    var aiIdx = messages.size
    messages.add(WizardMessage("assistant", ""))
    try {
        // A 409 leads to one reset and a single retry; a failed reset is ignored, and a failed
        // retry goes to the outer catch, as does any other HTTP error.
        val body = try { ApiClient.api.sendMessage(slug, sessionId, "Bearer $token", text, model) } catch (e: HttpException) {
            if (e.code() == 409) {
                // Reset and retry
                try { ApiClient.api.resetSession(slug, sessionId, "Bearer $token") } catch (_: Exception) {}
                ApiClient.api.sendMessage(slug, sessionId, "Bearer $token", text, model)
            } else throw e
        }
        val reader = body.byteStream().bufferedReader()
        // The blocking reads run on the IO dispatcher, while the list updates go to snapshot
        // state. use{} closes the body on every path, a failed read or a cancel included.
        body.use { withContext(Dispatchers.IO) {
            var line: String?
            val sb = StringBuilder()
            // Reads until the stream ends; each line is handled alone, so an event has to fit on
            // one line.
            while (reader.readLine().also { line = it } != null) {
                // Lines without this prefix, such as blank separators or other fields, are
                // skipped.
                if (line!!.startsWith("data: ")) {
                    val data = line!!.removePrefix("data: ").trim()
                    // continue rather than break, so the loop still runs until the server closes
                    // the stream.
                    if (data == "[DONE]") continue
                    try {
                        // A line that is not a JSON object fails this cast, and bad JSON or a
                        // non-primitive field throws as well; the catch below drops only that
                        // event.
                        val json = Json.parseToJsonElement(data) as JsonObject
                        val type = json["type"]?.jsonPrimitive?.content
                        // Example: content events "Hel" then "lo" turn messages[aiIdx] into "Hel"
                        // and then "Hello". A tool_call with no text yet shows "Using: name" and
                        // tags the bubble with that name. A 250-character tool_result becomes a
                        // tool bubble of its first 200 characters plus "…". Then a fresh
                        // placeholder is added and sb is cleared, so later text starts a new
                        // bubble. Unknown types are ignored.
                        when (type) {
                            "content" -> { sb.append(json["content"]?.jsonPrimitive?.content ?: ""); messages[aiIdx] = WizardMessage("assistant", sb.toString()) }
                            "tool_call" -> { val name = json["name"]?.jsonPrimitive?.content ?: "tool"; messages[aiIdx] = WizardMessage("assistant", sb.toString().ifBlank { "Using: $name" }, name) }
                            "tool_result" -> { val name = json["name"]?.jsonPrimitive?.content ?: "tool"; val content = json["content"]?.jsonPrimitive?.content ?: ""; val summary = if (content.length > 200) content.take(200) + "…" else content; messages.add(WizardMessage("tool", summary, name)); aiIdx = messages.size; sb.clear(); messages.add(WizardMessage("assistant", "")) }
                        }
                    } catch (_: Exception) {}
                }
            }
        } }
        // After a tool_result with no later text, or a reply with no content, the trailing
        // placeholder is still empty; removing it leaves no blank bubble.
        if (messages.isNotEmpty() && messages.last().role == "assistant" && messages.last().content.isBlank()) messages.removeAt(messages.size - 1)
    } catch (e: Exception) { if (aiIdx < messages.size) messages[aiIdx] = WizardMessage("assistant", "Error: ${e.message}") }
    // Runs after success or a caught exception, so the spinner clears and the send button
    // re-enables.
    onSending(false)
}

/**
 * Draws one chat entry by role. User entries sit on the right in inverted colors, assistant
 * entries sit on the left on the surface color, and tool entries show a small labeled summary. An
 * assistant entry that carries a tool name from a tool_call still looks like a plain assistant
 * bubble, because only role "tool" gets the tool style.
 */
@Composable
private fun MessageBubble(msg: WizardMessage) {
    val isUser = msg.role == "user"; val isTool = msg.role == "tool"
    // The full-width column with alignment by role pushes user bubbles to the right edge, and
    // widthIn caps each bubble at 320dp.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = if (isUser) Alignment.End else Alignment.Start) {
        if (isTool) {
            Text("🔧 ${msg.toolName ?: "tool"}", color = MaterialTheme.colorScheme.outline, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
            Text(msg.content, modifier = Modifier.widthIn(max = 320.dp).background(MaterialTheme.colorScheme.surface, RoundedCornerShape(4.dp)).padding(horizontal = 10.dp, vertical = 6.dp), color = MaterialTheme.colorScheme.outline, fontSize = 11.sp, fontFamily = interFamily)
        } else {
            Box(modifier = Modifier.widthIn(max = 320.dp).background(if (isUser) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.surface, RoundedCornerShape(0.dp)).padding(horizontal = 14.dp, vertical = 10.dp), contentAlignment = Alignment.TopStart) {
                Text(msg.content, color = if (isUser) MaterialTheme.colorScheme.background else MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, fontWeight = if (isUser) FontWeight.Medium else FontWeight.Normal, fontFamily = interFamily)
            }
        }
        // Adds 4dp below each entry on top of the list's 8dp spacing.
        Spacer(modifier = Modifier.height(4.dp))
    }
}
