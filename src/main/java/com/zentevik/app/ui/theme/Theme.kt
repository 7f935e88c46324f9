/*
 * Brand colour constants and a light Material 3 theme that maps them to primary, onSurface,
 * onSurfaceVariant and outlineVariant. The other roles keep lightColorScheme defaults. Screens
 * also use some constants directly, e.g. the sub-text colour and the mint card colour.
 */
package com.zentevik.app.ui.theme

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

val ZentevikBlack = Color(0xFF111814)
val ZentevikGreen = Color(0xFF0B7A4B)
val ZentevikMintLight = Color(0xFFC8F2DC)
val ZentevikLine = Color(0xFFD5DDD8)
val ZentevikSubText = Color(0xFF5E6B64)

/** Light Material 3 theme in the brand colours, on a full-screen surface. */
@Composable
fun ZentevikTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = ZentevikGreen,
            onSurface = ZentevikBlack,
            onSurfaceVariant = ZentevikSubText,
            outlineVariant = ZentevikLine,
        ),
    ) {
        // A full-screen Surface gives every screen the theme's background and its default content
        // colour.
        Surface(Modifier.fillMaxSize(), content = content)
    }
}
