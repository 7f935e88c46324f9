/*
 * Signs a holder in with a wallet ID and app passcode kept in local state, alongside a submitting
 * flag and an error line. The button launches Net.loginHolder on the composition's scope. On
 * success it stores the session in SessionStore and then calls onLogin; on failure it shows the
 * server's text or OFFLINE. Editing either field clears the error.
 */
package com.zentevik.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.zentevik.app.ApiException
import com.zentevik.app.Net
import com.zentevik.app.SessionStore
import com.zentevik.app.ui.components.ZentevikMark
import com.zentevik.app.ui.components.ZentevikWordmark
import kotlinx.coroutines.launch

// Wallet ID + app passcode sign-in; the session is saved before onLogin moves on to Home.
@Composable
fun LoginScreen(onLogin: () -> Unit) {
    // Cancels an in-flight sign-in if the screen leaves the composition.
    val scope = rememberCoroutineScope()
    var walletId by remember { mutableStateOf("") }
    var passcode by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        ZentevikMark()
        Spacer(Modifier.height(12.dp))
        ZentevikWordmark()
        Spacer(Modifier.height(32.dp))
        OutlinedTextField(
            value = walletId,
            onValueChange = { walletId = it; error = null },
            label = { Text("Wallet ID") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = passcode,
            onValueChange = { passcode = it; error = null },
            label = { Text("App passcode") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(16.dp))
        // The error line and its spacer take no room while there is no error.
        error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(12.dp))
        }
        Button(
            onClick = {
                submitting = true
                scope.launch {
                    try {
                        // Trimmed, so " w-1001 " is sent as "w-1001". The same value is stored
                        // when the response carries no wallet ID.
                        val typed = walletId.trim()
                        val r = Net.loginHolder(typed, passcode)
                        // Saved before onLogin because Home reads the wallet ID and display name
                        // from SessionStore when it loads.
                        SessionStore.save(r.token, r.walletId ?: typed, r.displayName, r.entityId)
                        onLogin()
                    } catch (e: ApiException) {
                        error = e.message
                    } catch (e: Exception) {
                        error = OFFLINE
                    } finally {
                        // Re-enables the button on any outcome; on success this runs after onLogin
                        // has been called.
                        submitting = false
                    }
                }
            },
            enabled = !submitting && walletId.isNotBlank() && passcode.isNotBlank(),
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(16.dp)
        ) {
            if (submitting) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Sign in", style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}
