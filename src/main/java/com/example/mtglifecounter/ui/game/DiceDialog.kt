/*
 * Shows a dialog that rolls a six-sided die, rolls a twenty-sided die or flips a coin, with a
 * short spin and flicker before the result settles. Each button picks the final outcome first and
 * then bumps a counter. The effect keyed on that counter shows random faces of the same kind, then
 * shows the preset outcome. The result box picks one of three canvas drawings from the current
 * type and result string, and clicks are ignored while a roll is running.
 */
package com.example.mtglifecounter.ui.game

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.mtglifecounter.theme.ColorDivider
import com.example.mtglifecounter.theme.ColorGold
import com.example.mtglifecounter.theme.ColorPurple
import com.example.mtglifecounter.theme.ColorPurpleLight
import com.example.mtglifecounter.theme.ColorSurface
import com.example.mtglifecounter.theme.ColorSurfaceVariant
import com.example.mtglifecounter.theme.ColorTextPrimary
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun DiceDialog(onDismiss: () -> Unit, onRandomStart: (() -> Unit)? = null) {
    // The face currently on screen; it stays null until the first roll, which is the only time the
    // "?" placeholder appears.
    var result by remember { mutableStateOf<String?>(null) }
    // Set by the button before the animation starts and copied into result when the flicker ends,
    // so the flicker values never affect the outcome.
    var finalResult by remember { mutableStateOf<String?>(null) }
    // Used only as the effect key: each increment restarts the effect, and the starting value 0
    // lets the effect's first run do nothing.
    var rollTrigger by remember { mutableIntStateOf(0) }
    // Blocks the buttons and also drives the rotation target, so both follow the same flag.
    var rolling by remember { mutableStateOf(false) }
    // Stays null until a button is pressed; it decides both which random values flicker and which
    // drawing is shown.
    var diceType by remember { mutableStateOf<DiceType?>(null) }

    // Turns toward 360 while rolling and back to 0 afterwards, over 600 ms each way. The flicker
    // takes about 11 × 50 = 550 ms, so the spin can turn back before it fully reaches 360.
    val rotationAnim by animateFloatAsState(
        targetValue = if (rolling) 360f else 0f,
        animationSpec = tween(600),
        label = "rotation"
    )

    LaunchedEffect(rollTrigger) {
        if (rollTrigger > 0) {
            rolling = true
            // Eleven random faces shown 50 ms apart; the else branch covers W20 and also null,
            // which the buttons never leave in place when they trigger a roll.
            repeat(11) {
                result = when (diceType) {
                    DiceType.COIN -> if (Random.nextBoolean()) "Kopf" else "Zahl"
                    DiceType.W6 -> Random.nextInt(1, 7).toString()
                    else -> Random.nextInt(1, 21).toString()
                }
                delay(50)
            }
            // Assigned last so the face that stays on screen is the one the button chose, whatever
            // the flicker showed.
            result = finalResult
            rolling = false
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .clip(RoundedCornerShape(16.dp))
                .background(ColorSurface)
                .border(2.dp, ColorPurple, RoundedCornerShape(16.dp))
                .padding(24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text("🎲 Würfeln", color = ColorGold, style = MaterialTheme.typography.headlineMedium)

                HorizontalDivider(color = ColorDivider)

                // Result display
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .graphicsLayer { rotationZ = rotationAnim },
                    contentAlignment = Alignment.Center
                ) {
                    // Only before the first roll; after that result is never null again.
                    if (result == null) {
                        Text("?", color = ColorPurpleLight, style = MaterialTheme.typography.displayMedium.copy(fontSize = 52.sp))
                    } else {
                        when (diceType) {
                            // If result is not a number, the die shows 1. This happens when a coin
                            // string is still in result just after the type switches to a die,
                            // before the effect replaces it.
                            DiceType.W6 -> GraphicalW6(result?.toIntOrNull() ?: 1, ColorPurpleLight)
                            DiceType.W20 -> GraphicalD20(result?.toIntOrNull() ?: 1, ColorPurpleLight)
                            // Any string other than "Kopf" draws the Zahl side.
                            DiceType.COIN -> GraphicalCoin(result == "Kopf", ColorPurpleLight)
                            else -> Text(result ?: "?", color = ColorPurpleLight)
                        }
                    }
                }

                // Dice buttons
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The type and outcome are set before the counter goes up, so the restarted
                    // effect flickers faces of the new type; nextInt's upper bound is exclusive,
                    // giving 1 to 6.
                    DiceButton("W6") {
                        if (!rolling) {
                            diceType = DiceType.W6
                            finalResult = Random.nextInt(1, 7).toString()
                            rollTrigger++
                        }
                    }
                    DiceButton("W20") {
                        if (!rolling) {
                            diceType = DiceType.W20
                            // The exclusive upper bound 21 gives 1 to 20.
                            finalResult = Random.nextInt(1, 21).toString()
                            rollTrigger++
                        }
                    }
                    DiceButton("🪙") {
                        if (!rolling) {
                            diceType = DiceType.COIN
                            finalResult = if (Random.nextBoolean()) "Kopf" else "Zahl"
                            rollTrigger++
                        }
                    }
                }

                // Shown only when the caller passes a callback; tapping it does not close the
                // dialog.
                if (onRandomStart != null) {
                    TextButton(onClick = onRandomStart) {
                        Text("Startspieler auslosen", style = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp), color = ColorGold)
                    }
                }

                TextButton(onClick = onDismiss) {
                    Text("Schließen", style = MaterialTheme.typography.labelLarge, color = ColorPurple)
                }
            }
        }
    }
}

/**
 * A 52 dp rounded square; clip comes before background and clickable, so both the fill and the
 * touch ripple stay inside the rounded corners.
 */
@Composable
private fun DiceButton(label: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(52.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(ColorPurple)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = ColorTextPrimary, style = MaterialTheme.typography.labelLarge.copy(fontSize = 13.sp))
    }
}

/**
 * Draws a die face: a rounded frame with pips on a 3×3 grid placed a quarter of the size from the
 * centre; any value outside 1 to 6 draws only the frame.
 */
@Composable
fun GraphicalW6(value: Int, color: Color) {
    Canvas(modifier = Modifier.fillMaxSize()) {
        // Background
        drawRoundRect(color = ColorSurfaceVariant, cornerRadius = CornerRadius(16.dp.toPx()), style = Fill)

        // Border
        drawRoundRect(
            color = color,
            cornerRadius = CornerRadius(16.dp.toPx()),
            style = Stroke(width = 4.dp.toPx())
        )

        // In the 80 dp result box the offsets are 20 dp, so pip centres sit at 20, 40 and 60 dp on
        // each axis.
        val dotRadius = 6.dp.toPx()
        val cX = size.width / 2f
        val cY = size.height / 2f
        val offX = size.width * 0.25f
        val offY = size.height * 0.25f

        fun dot(x: Float, y: Float) {
            drawCircle(color = color, radius = dotRadius, center = Offset(x, y))
        }

        // Odd values use the centre pip; 2 and 3 use the top-left to bottom-right diagonal; 4 to 6
        // use the corners, and 6 adds the middle-left and middle-right pips.
        when (value) {
            1 -> dot(cX, cY)
            2 -> { dot(cX - offX, cY - offY); dot(cX + offX, cY + offY) }
            3 -> { dot(cX, cY); dot(cX - offX, cY - offY); dot(cX + offX, cY + offY) }
            4 -> {
                dot(cX - offX, cY - offY); dot(cX + offX, cY - offY)
                dot(cX - offX, cY + offY); dot(cX + offX, cY + offY)
            }
            5 -> {
                dot(cX, cY)
                dot(cX - offX, cY - offY); dot(cX + offX, cY - offY)
                dot(cX - offX, cY + offY); dot(cX + offX, cY + offY)
            }
            6 -> {
                dot(cX - offX, cY - offY); dot(cX + offX, cY - offY)
                dot(cX - offX, cY); dot(cX + offX, cY)
                dot(cX - offX, cY + offY); dot(cX + offX, cY + offY)
            }
        }
    }
}

/**
 * Draws a pointy-topped hexagon with a triangle inside and lays the number over it as text.
 */
@Composable
fun GraphicalD20(value: Int, color: Color) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            // Taken from the width only, so the shape assumes a square area; the 2 dp inset keeps
            // half of the 4 dp stroke inside the canvas.
            val r = (size.width / 2f) - 2.dp.toPx()

            val path = Path()
            for (i in 0 until 6) {
                // Steps of 60° starting at −90°, so the first vertex points straight up and the
                // side vertices sit at x = cx ± 0.866·r.
                val angle = i * PI / 3.0 - PI / 2.0
                val x = cx + r * cos(angle).toFloat()
                val y = cy + r * sin(angle).toFloat()
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()

            drawPath(path, color = ColorSurfaceVariant, style = Fill)
            drawPath(path, color = color, style = Stroke(width = 4.dp.toPx()))

            val trianglePath = Path().apply {
                moveTo(cx, cy - r)
                // 0.866 is cos 30°, so the triangle's corners land exactly on hexagon vertices 0,
                // 2 and 4: top, lower left and lower right.
                lineTo(cx - r * 0.866f, cy + r * 0.5f)
                lineTo(cx + r * 0.866f, cy + r * 0.5f)
                close()
            }
            drawPath(trianglePath, color = color.copy(alpha = 0.5f), style = Stroke(width = 2.dp.toPx()))
        }
        // Declared after the Canvas in the Box, so the number is drawn on top of the shape.
        Text(value.toString(), color = color, fontSize = 28.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws a coin as a filled disc with an outer and inner ring, and shows the side name as centred
 * text.
 */
@Composable
fun GraphicalCoin(isHeads: Boolean, color: Color) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Circle background
            drawCircle(color = ColorSurfaceVariant, radius = size.width / 2f)
            // Outer border
            drawCircle(color = color, radius = size.width / 2f, style = Stroke(width = 4.dp.toPx()))
            // Inner circle
            drawCircle(color = color, radius = size.width / 2f - 6.dp.toPx(), style = Stroke(width = 2.dp.toPx()))
        }
        Text(
            text = if (isHeads) "Kopf" else "Zahl",
            color = color,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
