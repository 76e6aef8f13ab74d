/*
 * Renders the round control hub at the centre of the game screen. It shows a countdown read-out
 * built from a seconds count and surrounds it with two rows of round icon buttons. The caller owns
 * all timer state: this composable only formats `timerSeconds`, picks a colour from it and reports
 * taps through the callbacks it is given. Every button is drawn by `HubIconButton`, which uses the
 * same size and font from `dimens` for each one.
 */
package com.example.mtglifecounter.ui.game

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mtglifecounter.data.TimerMode
import com.example.mtglifecounter.theme.ColorDanger
import com.example.mtglifecounter.theme.ColorGold
import com.example.mtglifecounter.theme.ColorPurple
import com.example.mtglifecounter.theme.ColorPurpleLight
import com.example.mtglifecounter.theme.ColorSurfaceVariant

/**
 * Stateless apart from the colour animation, so the caller must pass a new `timerSeconds` each
 * tick for the read-out to change.
 */
@Composable
fun CenterHub(
    timerSeconds: Int,
    timerRunning: Boolean,
    timerMode: TimerMode,
    onToggleTimer: () -> Unit,
    onDice: () -> Unit,
    onSettings: () -> Unit,
    onReset: () -> Unit,
    onPoison: () -> Unit,
    dimens: ScreenDimens = rememberScreenDimens(),
    modifier: Modifier = Modifier
) {
    // The value is split into whole minutes and remaining seconds, so 95 gives 1 and 35.
    val minutes = timerSeconds / 60
    val seconds = timerSeconds % 60
    // When the mode is OFF the seconds are ignored and "∞" is shown. Otherwise 95 becomes "01:35",
    // and 6000 becomes "100:00" because `%02d` only sets a minimum width.
    val timerText = when (timerMode) {
        TimerMode.OFF -> "∞"
        else -> "%02d:%02d".format(minutes, seconds)
    }
    // The warning range is 1..30, so zero itself falls back to the normal colour. At 31 the timer
    // is not low, and at 30 it is.
    val isLow = timerMode != TimerMode.OFF && timerSeconds in 1..30
    // The colour change is tweened over 300 ms instead of jumping when the timer crosses into or
    // out of the warning range.
    val timerColor by animateColorAsState(
        targetValue = if (isLow) ColorDanger else ColorPurpleLight,
        animationSpec = tween(300),
        label = "timerColor"
    )

    // The clip comes before the background so that the gradient fills only the circle. The border
    // is then drawn on the same `CircleShape` on top of it.
    Box(
        modifier = modifier
            .size(dimens.hubSize)
            .clip(CircleShape)
            .background(Brush.radialGradient(listOf(Color(0xEE161622), Color(0xCC0D0D14))))
            .border(2.dp, ColorPurple, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(6.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                HubIconButton("⚙", dimens.hubButtonSize, dimens.hubButtonFontSp, onSettings)
                HubIconButton("🔄", dimens.hubButtonSize, dimens.hubButtonFontSp, onReset)
            }

            Spacer(Modifier.height(4.dp))
            Text(
                text = timerText,
                color = timerColor,
                style = MaterialTheme.typography.displaySmall.copy(fontSize = dimens.hubTimerFontSp),
                textAlign = TextAlign.Center,
                modifier = Modifier.clickable {
                    // Tapping the read-out does nothing in OFF mode. This matches the pause/play
                    // button below, which is hidden in that mode.
                    if (timerMode != TimerMode.OFF) onToggleTimer()
                }
            )
            Spacer(Modifier.height(4.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                HubIconButton("🎲", dimens.hubButtonSize, dimens.hubButtonFontSp, onDice)
                HubIconButton("☠", dimens.hubButtonSize, dimens.hubButtonFontSp, onPoison)
                // The toggle button appears only when a timer mode is active. Its glyph shows
                // pause while `timerRunning` is true and play otherwise.
                if (timerMode != TimerMode.OFF) {
                    HubIconButton(
                        label = if (timerRunning) "⏸" else "▶",
                        size = dimens.hubButtonSize,
                        fontSize = dimens.hubButtonFontSp,
                        onClick = onToggleTimer
                    )
                }
            }
        }
    }
}

/**
 * Draws a round, gold-labelled button. The default size and font apply only when a caller omits
 * them, and `CenterHub` always passes values from `dimens`.
 */
@Composable
internal fun HubIconButton(
    label: String,
    size: Dp = 38.dp,
    fontSize: TextUnit = 18.sp,
    onClick: () -> Unit
) {
    // Clipping to a circle before `clickable` keeps the touch feedback inside the round shape
    // rather than its square bounds.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(ColorSurfaceVariant)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            fontSize = fontSize,
            color = ColorGold,
            textAlign = TextAlign.Center
        )
    }
}
