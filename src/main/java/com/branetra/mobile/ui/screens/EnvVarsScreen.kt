/*
 * Manages a project's environment variables. A form at the top sets a key to a value, and the list
 * below shows each variable with a delete button. Loading runs in an effect keyed on the slug and
 * a reload counter. Saving and deleting both go through change, which bumps that counter after a
 * successful call so the list is fetched again.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.EnvVar
import com.branetra.mobile.data.EnvVarBody
import com.branetra.mobile.data.Project
import com.branetra.mobile.ui.theme.interFamily
import kotlinx.coroutines.launch
import retrofit2.Response

@Composable
fun EnvVarsScreen(project: Project, token: String, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    var vars by remember { mutableStateOf<List<EnvVar>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var key by remember { mutableStateOf("") }
    var value by remember { mutableStateOf("") }
    var reload by remember { mutableIntStateOf(0) }

    // Reruns when the project changes or reload is bumped. A failed load keeps the previous list
    // and only sets error.
    LaunchedEffect(project.slug, reload) {
        try {
            vars = ApiClient.api.getEnvVars(project.slug, "Bearer $token")
        } catch (e: Exception) {
            error = e.message
        }
    }

    // setEnvVar and deleteEnvVar don't throw on a refusal, so their status is checked here.
    fun change(call: suspend () -> Response<Unit>, onDone: () -> Unit = {}) {
        // Cleared up front so a stale message disappears when a new change starts.
        error = null
        scope.launch {
            try {
                val res = call()
                // onDone runs before the reload and only on success, so a refused save keeps the
                // typed key and value.
                if (res.isSuccessful) { onDone(); reload++ } else error = "${res.code()} ${res.message()}"
            } catch (e: Exception) {
                error = e.message
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        BackHeader("Environment variables", project.name, onBack)
        Column(modifier = Modifier.padding(16.dp)) {
            OutlinedTextField(key, { key = it }, label = { Text("Key") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value, { value = it }, label = { Text("Value") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // The key is trimmed but the value is sent as typed, so leading or trailing spaces in
            // a value are kept. The fields empty only after the server accepts the save.
            Button(onClick = {
                change({ ApiClient.api.setEnvVar(project.slug, "Bearer $token", EnvVarBody(key.trim(), value)) }) { key = ""; value = "" }
            }, modifier = Modifier.padding(top = 8.dp)) { Text("Save", fontFamily = interFamily) }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, fontFamily = interFamily) }
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(vars) { v ->
                Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(v.key, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
                        // Secret variables show a fixed mask instead of their value, whatever the
                        // value's length.
                        Text(if (v.is_secret) "••••••••" else v.value, color = MaterialTheme.colorScheme.outline, fontSize = 12.sp, fontFamily = interFamily)
                    }
                    // Deletes by key, not by position, and reloads the list once the server
                    // accepts.
                    IconButton(onClick = { change({ ApiClient.api.deleteEnvVar(project.slug, v.key, "Bearer $token") }) }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete ${v.key}")
                    }
                }
            }
        }
    }
}
