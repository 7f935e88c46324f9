/*
 * Activity that initializes SessionStore, enables edge-to-edge drawing, then shows ZentevikApp.
 */
package com.zentevik.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContent, so it completes before ZentevikApp first composes.
        SessionStore.init(applicationContext)

        enableEdgeToEdge()

        setContent {
            ZentevikApp()
        }
    }
}
