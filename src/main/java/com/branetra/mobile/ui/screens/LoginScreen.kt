/*
 * Collects an email and password, calls the login endpoint and hands the returned access token to
 * the caller once it has been stored. A loading flag disables the button and swaps its label for a
 * spinner while the request runs. Any failure, including a refused login, is shown as the
 * exception's message under the fields.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.R
import com.branetra.mobile.data.ApiClient
import com.branetra.mobile.data.LoginRequest
import com.branetra.mobile.data.TokenManager
import com.branetra.mobile.ui.theme.interFamily
import kotlinx.coroutines.launch

/**
 * Email and password sign-in; the access token is saved before onLoggedIn gets it.
 */
@Composable
fun LoginScreen(tokenManager: TokenManager, onLoggedIn: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // True from the click until the request finishes either way; it blocks a second submit in the
    // meantime.
    var loading by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The logo is decorative, so it has no content description for screen readers.
        Image(painterResource(R.drawable.ic_logo_large), contentDescription = null, modifier = Modifier.size(96.dp))
        Spacer(Modifier.height(16.dp))
        Text("Sign in", fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), modifier = Modifier.fillMaxWidth())
        // The error line takes space only when there is an error, so the spacer and message push
        // the button down.
        error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, fontFamily = interFamily)
        }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = {
                loading = true; error = null
                scope.launch {
                    try {
                        // The email is trimmed but the password is sent exactly as typed, so
                        // spaces at the ends of a password are kept.
                        val res = ApiClient.api.login(LoginRequest(email.trim(), password))
                        // The token is saved first so it is already stored when the caller
                        // switches screens. If saving threw, onLoggedIn would not run and the
                        // error would show.
                        tokenManager.saveToken(res.access)
                        onLoggedIn(res.access)
                    } catch (e: Exception) {
                        error = e.message
                    }
                    // Runs after both success and failure, since the catch swallows the exception.
                    loading = false
                }
            },
            enabled = !loading && email.isNotBlank() && password.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The spinner replaces the label inside the button, which stays disabled while it
            // shows.
            if (loading) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text("Sign in", fontFamily = interFamily)
        }
    }
}
