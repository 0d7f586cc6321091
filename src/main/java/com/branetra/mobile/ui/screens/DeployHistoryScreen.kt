/*
 * Lists a project's past deploys under a back header, loading them once per project slug. The list
 * state starts as null to mean "still loading". The screen then moves from a spinner to an empty
 * message, a lazy list or an error. Each row shows a status dot, the status text, when the deploy
 * ran with a short commit id, and any error message.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.DeployHistoryItem
import com.branetra.mobile.data.Project
import com.branetra.mobile.ui.theme.accentSuccess
import com.branetra.mobile.ui.theme.interFamily

@Composable
fun DeployHistoryScreen(project: Project, token: String, onBack: () -> Unit) {
    // Null means not loaded yet, which is distinct from an empty list of deploys.
    var deploys by remember { mutableStateOf<List<DeployHistoryItem>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed by slug, so the fetch reruns only when a different project is shown.
    LaunchedEffect(project.slug) {
        try {
            deploys = ApiClient.api.getDeployHistory(project.slug, "Bearer $token")
        } catch (e: Exception) {
            error = e.message
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        BackHeader("Deploy history", project.name, onBack)
        // Copied to a local val so the null and empty checks below can smart-cast it; a delegated
        // property can't be smart-cast.
        val list = deploys
        // An error takes priority over every other case, so a failed load shows the message
        // instead of a spinner that would never stop.
        when {
            error != null -> Text(error!!, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error, fontSize = 14.sp, fontFamily = interFamily)
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            list.isEmpty() -> Text("No deploys yet", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.outline, fontSize = 14.sp, fontFamily = interFamily)
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(list) { d ->
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A deploy counts as failed only when it has an error message; the status
                        // text is not used for the colour.
                        val ok = d.error_message == null
                        Box(Modifier.size(10.dp).clip(CircleShape).background(if (ok) accentSuccess else MaterialTheme.colorScheme.error))
                        Spacer(Modifier.size(12.dp))
                        Column {
                            Text(d.status, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
                            // Null parts are dropped and the SHA is cut to seven characters. A SHA
                            // of "9f8e7d6c5b" shows the time, " · " and "9f8e7d6"; with no SHA,
                            // only the time is shown.
                            Text(listOfNotNull(d.created_at, d.git_commit_sha?.take(7)).joinToString(" · "), color = MaterialTheme.colorScheme.outline, fontSize = 12.sp, fontFamily = interFamily)
                            d.error_message?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp, fontFamily = interFamily) }
                        }
                    }
                }
            }
        }
    }
}
