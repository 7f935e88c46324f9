package com.zentevik.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** Shared composable content used by the mark. */
object MarkContent {
    /**
     * One shared instance, drawn in the theme's onSurface colour at its default stroke.
     */
    internal val backChevron: @Composable () -> Unit = {
        ChevronLeftGlyph(color = MaterialTheme.colorScheme.onSurface)
    }
}
