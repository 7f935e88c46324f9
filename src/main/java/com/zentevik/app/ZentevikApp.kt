package com.zentevik.app

import androidx.compose.runtime.Composable
import com.zentevik.app.ui.theme.ZentevikTheme

/**
 * Root composable; every screen renders inside ZentevikTheme.
 */
@Composable
fun ZentevikApp() {
    ZentevikTheme {
        // AppNav is inside the theme, so every MaterialTheme read in a screen gets the brand
        // scheme.
        AppNav()
    }
}
