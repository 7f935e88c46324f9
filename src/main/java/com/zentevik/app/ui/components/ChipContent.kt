/*
 * Holds a shared composable lambda that draws a short semibold label in the theme's primary
 * colour, for use inside chips.
 */
package com.zentevik.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Shared composable content used by the chips. */
object ChipContent {
    /**
     * Colour and text style come from the MaterialTheme in effect where the lambda is invoked; the
     * padding is 8 dp horizontally and 4 dp vertically.
     */
    internal val receiptAttached: @Composable () -> Unit = {
        Text(
            "Receipt \u2713",
            modifier = Modifier.padding(8.dp, 4.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
