/*
 * Draws the logo mark on a canvas: a green rounded tile, four mint corner brackets and a white
 * diagonal cross. Every coordinate is a grid unit multiplied by one scale factor, so the parts
 * stay aligned at any size. Next to it are a bold black text wordmark and a back button that
 * carries an accessibility label.
 */
package com.zentevik.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zentevik.app.ui.theme.ZentevikBlack
import com.zentevik.app.ui.theme.ZentevikGreen
import com.zentevik.app.ui.theme.ZentevikMintLight

@Composable
fun ZentevikMark(
    modifier: Modifier = Modifier,
    markSize: Dp = 64.dp,
) {
    Canvas(modifier.size(markSize)) {
        // The mark is laid out on a 96-unit grid scaled to the canvas.
        val scale = size.minDimension / 96f
        val tile = ZentevikGreen
        val bracket = ZentevikMintLight

        // The tile spans 8 to 88 units, so it is centred on 48, the same centre as the bracket box
        // (24 to 72) and the cross.
        drawRoundRect(
            color = tile,
            topLeft = Offset(8f * scale, 8f * scale),
            size = Size(80f * scale, 80f * scale),
            cornerRadius = CornerRadius(22f * scale, 22f * scale),
        )

        val stroke = Stroke(width = 6f * scale, cap = StrokeCap.Round)
        val near = 24f * scale
        val nearArm = 36f * scale
        val farArm = 60f * scale
        val farJoint = 70f * scale
        val far = 72f * scale
        // The joint sits 2 units in from each corner, so the curve is tight. The straight arms run
        // from 26 to 36 and from 60 to 70.
        val nearJoint = 26f * scale

        fun drawBracket(path: Path) {
            drawPath(path = path, color = bracket, style = stroke)
        }

        drawBracket(
            Path().apply {
                // The path starts at the lower end of the vertical arm, rises to the joint, curves
                // through the corner point (24, 24) and ends at the tip of the horizontal arm.
                moveTo(near, nearArm)
                lineTo(near, nearJoint)
                quadraticBezierTo(near, near, nearJoint, near)
                lineTo(nearArm, near)
            }
        )
        drawBracket(
            Path().apply {
                moveTo(farArm, near)
                lineTo(farJoint, near)
                quadraticBezierTo(far, near, far, nearJoint)
                lineTo(far, nearArm)
            }
        )
        drawBracket(
            Path().apply {
                moveTo(far, farArm)
                lineTo(far, farJoint)
                // The bottom-right control point reuses far for both axes, which works because
                // the bracket box is square.
                quadraticBezierTo(far, far, farJoint, far)
                lineTo(farArm, far)
            }
        )
        drawBracket(
            Path().apply {
                moveTo(nearArm, far)
                lineTo(nearJoint, far)
                quadraticBezierTo(near, far, near, farJoint)
                lineTo(near, farArm)
            }
        )

        val cross = Color.White
        val crossStroke = 11f * scale
        // The cross runs from 36 to 60, the same values as the inner arm tips, so its ends line up
        // with the brackets.
        val crossStart = 36f * scale
        val crossEnd = 60f * scale

        // This stroke runs from top-left to bottom-right, and the next one draws the opposite
        // diagonal.
        drawLine(
            cross,
            Offset(crossStart, crossStart),
            Offset(crossEnd, crossEnd),
            strokeWidth = crossStroke,
            cap = StrokeCap.Round,
        )
        drawLine(
            cross,
            Offset(crossEnd, crossStart),
            Offset(crossStart, crossEnd),
            strokeWidth = crossStroke,
            cap = StrokeCap.Round,
        )
    }
}

@Composable
fun ZentevikWordmark(
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 24.sp,
) {
    Text(
        text = "Brightmark",
        modifier = modifier,
        color = ZentevikBlack,
        fontSize = fontSize,
        fontWeight = FontWeight.ExtraBold,
    )
}

@Composable
fun BackIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The "Back" description is set through semantics, and the drawn content comes from
    // MarkContent.backChevron.
    IconButton(
        onClick = onClick,
        modifier = modifier.semantics { contentDescription = "Back" },
        content = MarkContent.backChevron,
    )
}
