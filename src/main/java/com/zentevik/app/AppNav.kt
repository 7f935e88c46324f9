/*
 * Composable navigation that keeps the current Screen in remembered Compose state and draws the
 * screen matching it. Each screen's callbacks replace that state, which recomposes into the next
 * screen. The flow runs Login to Home to Pay, then to Decline or AwaitApproval, then to
 * ResultSuccess or ResultFailure, and back to Home. Logout clears SessionStore before it returns
 * to Login.
 */
package com.zentevik.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.zentevik.app.ui.screens.AwaitApprovalScreen
import com.zentevik.app.ui.screens.DeclineScreen
import com.zentevik.app.ui.screens.HomeScreen
import com.zentevik.app.ui.screens.LoginScreen
import com.zentevik.app.ui.screens.PayScreen
import com.zentevik.app.ui.screens.ResultFailureScreen
import com.zentevik.app.ui.screens.ResultSuccessScreen

@Composable
fun AppNav() {
    // The starting screen is picked once, from SessionStore.isLoggedIn, when remember first runs.
    // Later session changes do not move the screen by themselves.
    var screen by remember { mutableStateOf<Screen>(if (SessionStore.isLoggedIn) Screen.Home else Screen.Login) }
    // Binding s as the smart-cast subtype lets each branch read that screen's fields. The captured
    // s carries the RRN, merchant and amount into the result screens.
    when (val s = screen) {
        is Screen.Login -> LoginScreen(onLogin = { screen = Screen.Home })
        is Screen.Home -> HomeScreen(
            onPay = { screen = Screen.Pay },
            onLogout = { SessionStore.clear(); screen = Screen.Login },
        )
        is Screen.Pay -> PayScreen(
            onBack = { screen = Screen.Home },
            onDeclined = { code -> screen = Screen.Decline(code) },
            onAwaitingApproval = { rrn, merchant, amount ->
                screen = Screen.AwaitApproval(rrn, merchant, amount)
            },
        )
        is Screen.Decline -> DeclineScreen(
            declineCode = s.code,
            onBack = { screen = Screen.Pay },
            onHome = { screen = Screen.Home },
        )
        is Screen.AwaitApproval -> AwaitApprovalScreen(
            npciRrn = s.npciRrn,
            onSuccess = { screen = Screen.ResultSuccess(s.npciRrn, s.merchantName, s.amountPaise) },
            onFailure = { screen = Screen.ResultFailure(s.merchantName, s.amountPaise) },
        )
        is Screen.ResultSuccess -> ResultSuccessScreen(
            npciRrn = s.npciRrn,
            merchantName = s.merchantName,
            amountPaise = s.amountPaise,
            onDone = { screen = Screen.Home },
        )
        is Screen.ResultFailure -> ResultFailureScreen(
            merchantName = s.merchantName,
            amountPaise = s.amountPaise,
            onDone = { screen = Screen.Home },
        )
    }
}
