/*
 * Draws a checkmark, an X and a left chevron on a Canvas, each as two round-capped strokes.
 * Endpoints are fractions of the canvas size, so shapes scale with the box, while stroke width
 * stays a fixed Dp converted to pixels.
 */
package com.zentevik.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Compose-drawn glyphs. The checkmark is drawn as two round-capped strokes
 * placed proportionally for any [size].
 */
@Composable
fun CheckGlyph(
    modifier: Modifier = Modifier,
    color: Color,
    strokeWidth: Dp = 5.dp,
) {
    // A size in the caller's modifier comes first and constrains this 28 dp default.
    Canvas(modifier = modifier.size(28.dp)) {
        val sw = strokeWidth.toPx()
        // Three points in fractions of the box.
        val p0 = Offset(size.width * 0.16f, size.height * 0.55f)
        // On a 100 px square these are (16,55), (42,80) and (86,24): a short left arm, a long
        // right arm.
        val p1 = Offset(size.width * 0.42f, size.height * 0.80f)
        val p2 = Offset(size.width * 0.86f, size.height * 0.24f)
        // Both strokes share p1, so their round caps cover the vertex joint.
        drawLine(color, p0, p1, strokeWidth = sw, cap = StrokeCap.Round)
        drawLine(color, p1, p2, strokeWidth = sw, cap = StrokeCap.Round)
    }
}

/** The "x" mark - two crossed strokes. */
@Composable
fun XGlyph(
    modifier: Modifier = Modifier,
    color: Color,
    strokeWidth: Dp = 5.dp,
) {
    Canvas(modifier = modifier.size(28.dp)) {
        val sw = strokeWidth.toPx()
        // The inset comes from the width alone but is used on both axes; at 100 px the strokes
        // span 22 to 78.
        val inset = size.width * 0.22f
        drawLine(
            color,
            Offset(inset, inset),
            Offset(size.width - inset, size.height - inset),
            strokeWidth = sw,
            cap = StrokeCap.Round,
        )
        drawLine(
            color,
            Offset(size.width - inset, inset),
            Offset(inset, size.height - inset),
            strokeWidth = sw,
            cap = StrokeCap.Round,
        )
    }
}

/** A left-pointing chevron. */
@Composable
fun ChevronLeftGlyph(
    modifier: Modifier = Modifier,
    color: Color,
    strokeWidth: Dp = 2.5.dp,
) {
    Canvas(modifier = modifier.size(16.dp)) {
        val sw = strokeWidth.toPx()
        drawLine(
            color,
            Offset(size.width * 0.62f, size.height * 0.15f),
            Offset(size.width * 0.22f, size.height * 0.50f),
            strokeWidth = sw,
            cap = StrokeCap.Round,
        )
        // Both strokes meet at the tip (0.22w, 0.5h); the outer ends at 0.15h and 0.85h mirror
        // each other.
        drawLine(
            color,
            Offset(size.width * 0.22f, size.height * 0.50f),
            Offset(size.width * 0.62f, size.height * 0.85f),
            strokeWidth = sw,
            cap = StrokeCap.Round,
        )
    }
}
