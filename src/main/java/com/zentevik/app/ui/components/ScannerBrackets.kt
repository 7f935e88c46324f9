package com.zentevik.app.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Viewfinder brackets, matching the logo mark: four rounded L-corner brackets drawn
 * just inside the bounds of whatever the modifier is attached to, on top of its content.
 *
 * [progress] reveals the brackets one corner at a time (top-left, top-right, bottom-right,
 * bottom-left) with a slight scale-in per corner.
 */
fun Modifier.scannerBrackets(
    color: Color,
    strokeWidth: Dp = 3.dp,
    armLength: Dp = 18.dp,
    jointRadius: Dp = 9.dp,
    inset: Dp = 8.dp,
    progress: Float = 1f,
): Modifier = this.drawWithContent {
    // Content is drawn first so the brackets always sit on top of it.
    drawContent()
    // Nothing is drawn at zero or negative progress, which also skips building the four paths.
    if (progress <= 0f) return@drawWithContent
    val sw = strokeWidth.toPx()
    val arm = armLength.toPx()
    val joint = jointRadius.toPx()
    val pad = inset.toPx()
    // Round caps put a half-stroke dome past each arm end, so a stroke wider than the inset pokes
    // outside the bounds.
    val stroke = Stroke(width = sw, cap = StrokeCap.Round)

    // Each bracket corner sits exactly at the inset point, so arms run inward from there.
    val left = pad
    val top = pad
    val right = size.width - pad
    val bottom = size.height - pad

    // One path per corner: one arm -> rounded joint -> other arm, paired with the corner
    // point used as the scale pivot.
    val corners = listOf(
        // Top-left
        Path().apply {
            moveTo(left, top + arm)
            lineTo(left, top + joint)
            quadraticBezierTo(left, top, left + joint, top)
            lineTo(left + arm, top)
        } to Offset(left, top),
        // Top-right
        Path().apply {
            moveTo(right - arm, top)
            lineTo(right - joint, top)
            quadraticBezierTo(right, top, right, top + joint)
            lineTo(right, top + arm)
        } to Offset(right, top),
        // Bottom-right
        Path().apply {
            moveTo(right, bottom - arm)
            lineTo(right, bottom - joint)
            quadraticBezierTo(right, bottom, right - joint, bottom)
            lineTo(right - arm, bottom)
        } to Offset(right, bottom),
        // Bottom-left
        Path().apply {
            moveTo(left + arm, bottom)
            lineTo(left + joint, bottom)
            quadraticBezierTo(left, bottom, left, bottom - joint)
            lineTo(left, bottom - arm)
        } to Offset(left, bottom),
    )

    corners.forEachIndexed { index, (path, center) ->
        // Each corner gets its own slice of `progress`, so they draw in sequence with a bit
        // of overlap instead of all snapping on at the same instant.
        val cornerProgress = ((progress - index * 0.12f) / 0.64f).coerceIn(0f, 1f)
        // A near-zero scale would draw a degenerate dot under the round cap, so it is skipped.
        if (cornerProgress <= 0.001f) return@forEachIndexed
        // Scaling about the corner point makes each bracket grow out of its own corner, not the
        // view centre.
        withTransform({ scale(cornerProgress, cornerProgress, center) }) {
            drawPath(path, color, style = stroke)
        }
    }
}
