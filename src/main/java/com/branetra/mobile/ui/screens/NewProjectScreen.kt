/*
 * Builds the create-project form: a name, one framework picked from a fixed list of cards, and a
 * free-text description. The inputs live in MutableState holders so the whole set, together with
 * error and creating, can be handed to createProjectJob. That job runs in the screen's coroutine
 * scope when Create is pressed, and onCreated is passed along to it.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.ui.theme.frameworkAndroid
import com.branetra.mobile.ui.theme.frameworkDotNet
import com.branetra.mobile.ui.theme.frameworkNextJs
import com.branetra.mobile.ui.theme.frameworkReact
import com.branetra.mobile.ui.theme.frameworkSvelte
import com.branetra.mobile.ui.theme.frameworkVue
import com.branetra.mobile.ui.theme.interFamily
import kotlinx.coroutines.launch

/** The frameworks a project can be made with; the ids are the ones the dashboard colours. */
private val FRAMEWORKS = listOf(
    FrameworkOption("nextjs", "Next.js", frameworkNextJs, "▲"),
    FrameworkOption("vite_react", "React", frameworkReact, "⚛"),
    FrameworkOption("vite_vue", "Vue", frameworkVue, "🟢"),
    FrameworkOption("vite_svelte", "Svelte", frameworkSvelte, "🔥"),
    FrameworkOption("react-dotnet", "React + .NET", frameworkDotNet, "🟣"),
    FrameworkOption("android", "Android", frameworkAndroid, "🤖"),
)

@Composable
fun NewProjectScreen(token: String, onBack: () -> Unit, onCreated: () -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    // A framework is always selected. It starts at the first option, so a form submitted untouched
    // uses "nextjs".
    val selectedFramework = remember { mutableStateOf(FRAMEWORKS.first().id) }
    val description = remember { mutableStateOf("") }
    // Shown under the button when set, and cleared each time Create is pressed.
    val error = remember { mutableStateOf<String?>(null) }
    // While this is true the button is disabled and reads "Creating…", so a second press does
    // nothing.
    val creating = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        BackHeader("New project", null, onBack)
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Single-line, unlike the description, so the name can't contain line breaks typed in
            // the field.
            OutlinedTextField(name.value, { name.value = it }, label = { Text("Name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Text("Framework", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
            // Selection is by id, so exactly one card is highlighted at a time; tapping a card
            // only changes selectedFramework.
            for (fw in FRAMEWORKS) {
                val selected = selectedFramework.value == fw.id
                // A selected card gets a 2 dp border and a 12%-alpha fill in its framework colour.
                // The rest use a 1 dp outline on the plain surface.
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { selectedFramework.value = fw.id },
                    border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) fw.color else MaterialTheme.colorScheme.outlineVariant),
                    colors = CardDefaults.cardColors(containerColor = if (selected) fw.color.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface),
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(fw.emoji, fontSize = 20.sp)
                        Spacer(Modifier.width(12.dp))
                        // Bold marks the selected label, on top of the border and fill.
                        Text(fw.label, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontFamily = interFamily,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            }
            // No singleLine here, so the description may span several lines.
            OutlinedTextField(description.value, { description.value = it }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(8.dp))
            // creating and error are set before launching, so the button disables and the old
            // message clears on the same click.
            Button(
                onClick = {
                    creating.value = true; error.value = null
                    scope.launch { createProjectJob(token, onCreated, name, selectedFramework, description, error, creating) }
                },
                enabled = !creating.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (creating.value) "Creating…" else "Create", fontFamily = interFamily) }
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, fontFamily = interFamily) }
        }
    }
}
