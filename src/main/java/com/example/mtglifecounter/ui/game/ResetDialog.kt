/*
 * Shows a modal Compose dialog that asks whether to restart the game and passes the choice to the
 * caller through three callbacks. Nothing here changes game state or hides the dialog. It stays on
 * screen as long as the caller keeps composing ResetDialog, so each callback's handler must remove
 * it after acting. The layout is a rounded, bordered card holding a title, a filled button with a
 * caption, an outlined button and a text button.
 */
package com.example.mtglifecounter.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.mtglifecounter.theme.ColorDivider
import com.example.mtglifecounter.theme.ColorGold
import com.example.mtglifecounter.theme.ColorPurple
import com.example.mtglifecounter.theme.ColorSurface
import com.example.mtglifecounter.theme.ColorTextSecondary

/**
 * Dialog zum Neustarten des Spiels.
 *
 * Beinhaltet zwei Buttons zum Neustarten des Spiels sowie einen Cancel-Knopf.
 *
 * @param onFastReset Callback um das Spiel mit gleichen Einstellungen neu zu starten.
 * @param onGoToSetup Callback um zum Setup zurueckzukehren und neu zu beginnen.
 * @param onDismiss Callback um das Spiel fortzusetzen und den Dialog zu verwerfen.
 */
@Composable
fun ResetDialog(
    onFastReset: () -> Unit,
    onGoToSetup: () -> Unit,
    onDismiss:   () -> Unit
) {
    // Back presses and taps outside the card call onDismiss here, the same callback the cancel
    // button uses, so all three ways of leaving behave alike.
    Dialog(onDismissRequest = onDismiss) {
        // Modifier order matters here. Clip comes before background so the fill takes the rounded
        // corners, and the border reuses the same 16dp shape. Padding comes last so the content
        // sits 24dp inside the border instead of the border being inset.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .clip(RoundedCornerShape(16.dp))
                .background(ColorSurface)
                .border(2.dp, ColorPurple, RoundedCornerShape(16.dp))
                .padding(24.dp)
        ) {
            // The 16dp spacing applies between every child, including the dividers and the caption
            // text, so the caption sits 16dp below its button.
            Column(
                verticalArrangement   = Arrangement.spacedBy(16.dp),
                horizontalAlignment   = Alignment.CenterHorizontally
            ) {
                Text(
                    text  = "🔄 Spiel neu starten?",
                    style = MaterialTheme.typography.headlineMedium,
                    color = ColorGold
                )
                HorizontalDivider(color = ColorDivider)

                // Gleiche Aufstellung
                Button(
                    onClick  = onFastReset,
                    modifier = Modifier.fillMaxWidth(),
                    shape    = RoundedCornerShape(10.dp),
                    colors   = ButtonDefaults.buttonColors(containerColor = ColorPurple)
                ) {
                    // This Column has only one Text, so its only effect is to centre the label
                    // inside the full-width button.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Gleiche Aufstellung", style = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp), textAlign = TextAlign.Center)
                    }
                }
                // The caption describes the button above it. It is a separate Text outside the
                // button, so tapping it does nothing.
                Text(
                    text = "Gleiche Spieler & gleiche Lebenspunkte",
                    style = MaterialTheme.typography.bodyMedium,
                    color = ColorTextSecondary,
                    textAlign = TextAlign.Center
                )

                HorizontalDivider(color = ColorDivider)

                // Neue Aufstellung
                OutlinedButton(
                    onClick  = onGoToSetup,
                    modifier = Modifier.fillMaxWidth(),
                    shape    = RoundedCornerShape(10.dp),
                    colors   = ButtonDefaults.outlinedButtonColors(contentColor = ColorGold),
                    border   = ButtonDefaults.outlinedButtonBorder
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Gold is set on the Text directly as well as through contentColor, so the
                        // label stays gold even if the button's content colour is changed.
                        Text("Neue Aufstellung", style = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp), color = ColorGold, textAlign = TextAlign.Center)
                    }
                }

                // Abbrechen
                TextButton(onClick = onDismiss) {
                    // The muted colour keeps the cancel option visually below both restart
                    // choices.
                    Text("Abbrechen", color = ColorTextSecondary)
                }
            }
        }
    }
}
