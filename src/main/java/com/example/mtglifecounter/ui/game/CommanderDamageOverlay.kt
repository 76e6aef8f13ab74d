/*
 * A modal dialog shows how much commander damage one player has taken from each opponent and lets
 * the user step each amount by one. CommanderDamageOverlay reads each amount from
 * target.commanderDamage by opponent id and draws one CommanderDamageRow per opponent. The rows
 * keep no state of their own: taps go out through onDamageChange as the opponent's id and +1 or
 * -1, so a count only changes once the caller updates target and recomposes. Both the close button
 * and a dialog dismissal call onDismiss.
 */
package com.example.mtglifecounter.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.mtglifecounter.R
import com.example.mtglifecounter.data.PlayerData
import com.example.mtglifecounter.theme.ColorDanger
import com.example.mtglifecounter.theme.ColorDivider
import com.example.mtglifecounter.theme.ColorGold
import com.example.mtglifecounter.theme.ColorPurple
import com.example.mtglifecounter.theme.ColorSurface
import com.example.mtglifecounter.theme.ColorTextPrimary
import com.example.mtglifecounter.theme.ColorTextSecondary

@Composable
fun CommanderDamageOverlay(
    target: PlayerData,
    opponents: List<PlayerData>,
    rotation: Float = 0f,
    onDamageChange: (sourceId: Int, delta: Int) -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .graphicsLayer { rotationZ = rotation }
                .clip(RoundedCornerShape(16.dp))
                .background(ColorSurface)
                .border(2.dp, ColorPurple, RoundedCornerShape(16.dp))
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "⚔ Commander Schaden",
                    style = MaterialTheme.typography.headlineMedium,
                    color = ColorGold,
                    textAlign = TextAlign.Center
                )
                Text(
                    "${target.name} nimmt Schaden von:",
                    style = MaterialTheme.typography.bodyMedium,
                    color = ColorTextSecondary
                )

                HorizontalDivider(color = ColorDivider)

                // Rows follow the list's order, and the list is not filtered here, so if target
                // itself is in opponents it also gets a row.
                opponents.forEach { opponent ->
                    val cdAmount = target.commanderDamage[opponent.id] ?: 0
                    // 21 is the lethal mark: 20 gives false and 21 gives true. The overlay does
                    // not limit the count; it only sends deltas.
                    val isLethal = cdAmount >= 21

                    CommanderDamageRow(
                        opponentName = opponent.name,
                        damage = cdAmount,
                        isLethal = isLethal,
                        onIncrease = { onDamageChange(opponent.id, 1) },
                        onDecrease = { onDamageChange(opponent.id, -1) }
                    )
                }

                HorizontalDivider(color = ColorDivider)

                TextButton(onClick = onDismiss) { Text("Schließen", style = MaterialTheme.typography.labelLarge, color = ColorPurple) }
            }
        }
    }
}

@Composable
private fun CommanderDamageRow(
    opponentName: String,
    damage: Int,
    isLethal: Boolean,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit
) {
    // The checks run in order, so isLethal wins over the 15 check. From 0 to 14 the count uses the
    // normal text color, from 15 to 20 a fixed warning color, and from 21 up ColorDanger.
    val cdColor = when {
        isLethal -> ColorDanger
        damage >= 15 -> Color(0xFFFF8A65)
        else -> ColorTextPrimary
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the name take the width left over, which pushes the buttons and count to
        // the right edge.
        Text(
            opponentName,
            style = MaterialTheme.typography.headlineMedium.copy(fontSize = 15.sp),
            color = ColorTextPrimary,
            modifier = Modifier.weight(1f)
        )

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IconButton(onClick = onDecrease, modifier = Modifier.size(36.dp)) {
                Icon(painter = painterResource(id = R.drawable.ic_minus), contentDescription = "Remove damage", tint = ColorTextPrimary)
            }
            Text(
                "$damage / 21",
                style = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp),
                color = cdColor,
                modifier = Modifier.widthIn(min = 60.dp),
                textAlign = TextAlign.Center
            )
            IconButton(onClick = onIncrease, modifier = Modifier.size(36.dp)) {
                Icon(painter = painterResource(id = R.drawable.ic_plus), contentDescription = "Add damage", tint = ColorTextPrimary)
            }
        }
    }

    // The Row and this Text both go into the caller's Column, so the notice sits as its own item
    // below the row, with the Column's 16 dp spacing.
    if (isLethal) {
        Text("💀 Eliminated!", style = MaterialTheme.typography.bodyMedium, color = ColorDanger, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
    }
}
