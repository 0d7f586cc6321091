/*
 * Shows one project's deploy status and the actions on it. Four remembered state holders (the
 * status, an error message, a loading flag and a deploying flag) are what the UI reads. The same
 * holders are handed to loadStatus when the screen opens and to triggerDeployJob when Deploy is
 * tapped, so whatever those helpers set there recomposes the card, the error line and the button.
 * Opening the wizard, the environment variables or the deploy history is left to the caller
 * through the three callbacks.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.data.DeployStatus
import com.branetra.mobile.data.Project
import com.branetra.mobile.ui.theme.interFamily
import kotlinx.coroutines.launch

@Composable
fun ProjectDetailScreen(
    project: Project,
    token: String,
    onBack: () -> Unit,
    onRunWizard: () -> Unit,
    onEnvVars: () -> Unit,
    onDeployHistory: () -> Unit,
) {
    // Coroutines launched in this scope are cancelled when the screen leaves composition, so a
    // deploy or load started here does not outlive the screen.
    val scope = rememberCoroutineScope()
    // Placeholder until a load replaces it; it is never shown while loading is true.
    val deployStatus = remember { mutableStateOf(DeployStatus()) }
    val error = remember { mutableStateOf<String?>(null) }
    // Starts true so the first frame shows the spinner rather than a card with no lines.
    val loading = remember { mutableStateOf(true) }
    // While true, the Deploy button is disabled and reads "Deploying…", so repeated taps cannot
    // launch a second job.
    val deploying = remember { mutableStateOf(false) }

    // Keyed on the slug, so the load runs once when the screen opens and again only if a different
    // project is shown, not on every recomposition.
    LaunchedEffect(project.slug) { loadStatus(scope, project, token, deployStatus, error, loading) }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        BackHeader(project.name, project.framework ?: "unknown", onBack)
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Deploy status", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
                    if (loading.value) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        val s = deployStatus.value
                        // Falls back to deploy_status when status is null; if both are null the
                        // line is left out.
                        StatusLine("Status", s.status ?: s.deploy_status)
                        StatusLine("URL", s.url)
                        StatusLine("Preview", s.preview_url)
                        StatusLine("Production", s.production_url)
                        // Shows only the first seven characters, so a 40-character hex SHA becomes
                        // something like "3f9a1c2".
                        StatusLine("Commit", s.commit?.take(7))
                        StatusLine("Deployed", s.deployed_at)
                        StatusLine("Error", s.error ?: s.deploy_error)
                        // Only an exact true shows the line; a null is_android counts as false.
                        if (s.is_android == true) StatusLine("Download", s.download_url)
                    }
                }
            }
            // Shown under the card. It is cleared at each Deploy tap, so only the latest attempt's
            // error stays visible.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, fontFamily = interFamily) }
            // The onClick disables the button and clears the old error before launching, so both
            // changes show at once and not only when the job ends.
            Button(
                onClick = {
                    deploying.value = true; error.value = null
                    scope.launch { triggerDeployJob(project, token, error, deploying, loading, scope, deployStatus) }
                },
                enabled = !deploying.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (deploying.value) "Deploying…" else "Deploy", fontFamily = interFamily) }
            OutlinedButton(onClick = onRunWizard, modifier = Modifier.fillMaxWidth()) { Text("Wizard", fontFamily = interFamily) }
            OutlinedButton(onClick = onEnvVars, modifier = Modifier.fillMaxWidth()) { Text("Environment variables", fontFamily = interFamily) }
            OutlinedButton(onClick = onDeployHistory, modifier = Modifier.fillMaxWidth()) { Text("Deploy history", fontFamily = interFamily) }
        }
    }
}

/** One field of the deploy status; an absent field shows nothing. */
@Composable
private fun StatusLine(label: String, value: String?) {
    // Renders as "label: value", for example "Status: success", which is the exact text the UI
    // tests wait for.
    if (value != null) Text("$label: $value", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontFamily = interFamily)
}
