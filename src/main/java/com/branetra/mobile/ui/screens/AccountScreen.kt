/*
 * Shows the signed-in account's profile and its stored AI provider keys, and lets the user add,
 * change and delete those keys. One effect loads the profile and the keys together, and every
 * successful change bumps a reload counter to run it again. A single form serves both adding and
 * editing, switched by which key is being edited. Failures from any call land in one error line
 * above the logout button.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.ProviderKeyBody
import com.branetra.mobile.data.ProviderKeyInfo
import com.branetra.mobile.data.UserProfile
import com.branetra.mobile.ui.theme.frameworkDefault
import com.branetra.mobile.ui.theme.interFamily
import kotlinx.coroutines.launch

@Composable
fun AccountScreen(token: String, onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    var profile by remember { mutableStateOf<UserProfile?>(null) }
    var keys by remember { mutableStateOf<List<ProviderKeyInfo>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    // LaunchedEffect below is keyed on this, so incrementing it refetches the profile and the
    // keys.
    var reload by remember { mutableIntStateOf(0) }
    // The key being changed, or null while the form adds a new one.
    var editing by remember { mutableStateOf<ProviderKeyInfo?>(null) }
    var provider by remember { mutableStateOf("") }
    var apiKey by remember { mutableStateOf("") }
    var model by remember { mutableStateOf("") }

    // Runs once on entry and again after each reload++. The profile is fetched first, so if that
    // call fails the key list is not loaded in that pass.
    LaunchedEffect(reload) {
        try {
            profile = ApiClient.api.getProfile("Bearer $token")
            keys = ApiClient.api.getProviderKeys("Bearer $token").keys
        } catch (e: Exception) {
            error = e.message
        }
    }

    // Fills the form from a key, or clears it to add mode when given null. The API key field
    // always starts empty because the stored key only comes back masked, so saving an edit sends
    // whatever is typed there.
    fun edit(key: ProviderKeyInfo?) {
        editing = key; provider = key?.provider ?: ""; apiKey = ""; model = key?.default_model ?: ""
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Account", fontSize = 22.sp, fontWeight = FontWeight.Black, fontFamily = interFamily)
        profile?.let { p ->
            Text(p.name, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
            Text(p.email, color = MaterialTheme.colorScheme.outline, fontSize = 13.sp, fontFamily = interFamily)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Labels are paired with counts so the three stats render in one loop, for example
                // "Projects: 3".
                for ((label, count) in listOf("Projects" to p.stats.projects, "Deploys" to p.stats.deploys, "API keys" to p.stats.api_keys)) {
                    Text("$label: $count", fontSize = 13.sp, fontFamily = interFamily)
                }
            }
            // Draws one card per linked sign-in provider, tinted by providerColor.
            for (account in p.social_accounts) {
                Card(modifier = Modifier.fillMaxWidth()) { AccountCardContent(providerColor(account.provider), account) }
            }
        }

        Text("AI provider keys", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
        for (k in keys) {
            // Tapping a row loads that key into the form for editing.
            Row(modifier = Modifier.fillMaxWidth().clickable { edit(k) }, verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(k.provider, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
                    Text("${k.masked_key} · ${k.default_model}", color = MaterialTheme.colorScheme.outline, fontSize = 12.sp, fontFamily = interFamily)
                }
                IconButton(onClick = {
                    scope.launch {
                        try {
                            val res = ApiClient.api.deleteProviderKey(k.id, "Bearer $token")
                            // A refused delete comes back as a Response rather than an exception,
                            // so it is shown as its code and message, and the message carries the
                            // server's detail when the body has one. If the deleted key was open
                            // in the form, the form falls back to add mode before the list
                            // reloads.
                            if (res.isSuccessful) { if (editing?.id == k.id) edit(null); reload++ } else error = "${res.code()} ${res.message()}"
                        } catch (e: Exception) {
                            error = e.message
                        }
                    }
                }) { Icon(Icons.Filled.Delete, contentDescription = "Delete ${k.provider} key") }
            }
        }
        OutlinedTextField(provider, { provider = it }, label = { Text("Provider") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(apiKey, { apiKey = it }, label = { Text("API key") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(model, { model = it }, label = { Text("Default model") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Row {
            // The old error is cleared before the call. All three fields are trimmed, and editing
            // is read once into target, so the choice between add and update is fixed for this
            // call.
            Button(onClick = {
                error = null
                scope.launch {
                    try {
                        val body = ProviderKeyBody(provider.trim(), apiKey.trim(), model.trim())
                        val target = editing
                        if (target == null) ApiClient.api.addProviderKey("Bearer $token", body)
                        else ApiClient.api.updateProviderKey(target.id, "Bearer $token", body)
                        // Reached only if the call did not throw, so the form resets and the list
                        // reloads only on success. On failure the typed values stay for another
                        // try.
                        edit(null); reload++
                    } catch (e: Exception) {
                        error = e.message
                    }
                }
            }) { Text(if (editing == null) "Add key" else "Save key", fontFamily = interFamily) }
            // Cancel appears only while editing; it drops back to add mode without calling the
            // server.
            if (editing != null) TextButton(onClick = { edit(null) }) { Text("Cancel") }
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, fontFamily = interFamily) }
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Log out", fontFamily = interFamily) }
    }
}

/**
 * The match is case-insensitive, so "GitHub" and "github" get the same colour; any other provider
 * uses frameworkDefault.
 */
private fun providerColor(provider: String): Color = when (provider.lowercase()) {
    "github" -> Color(0xFF24292F)
    "google" -> Color(0xFF4285F4)
    else -> frameworkDefault
}
