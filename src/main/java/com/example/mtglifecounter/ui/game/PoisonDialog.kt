/*
 * Shows a dialog that lists every player with a counter for poison or radiation markers, and a
 * two-tab header chooses which one is shown. The tab choice lives only in local remembered state.
 * PoisonDialog never changes the counts itself: each − or + tap sends the player id and a delta of
 * −1 or +1 to onChangePoison or onChangeRadiation, so the numbers only move once the caller passes
 * in an updated players list. MarkerTab draws the two header cells and MarkerButton the round step
 * buttons. Poison rows get a warning colour from 7, a danger style from 10 and a ten-dot bar,
 * while radiation rows have no threshold.
 */
package com.example.mtglifecounter.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.mtglifecounter.data.PlayerData
import com.example.mtglifecounter.theme.ColorDanger
import com.example.mtglifecounter.theme.ColorDivider
import com.example.mtglifecounter.theme.ColorPoison
import com.example.mtglifecounter.theme.ColorSurface
import com.example.mtglifecounter.theme.ColorSurfaceVariant
import com.example.mtglifecounter.theme.ColorTextPrimary
import com.example.mtglifecounter.theme.ColorTextSecondary

/** Akzentfarbe der Strahlungsmarker (Grün) */
private val ColorRadiation = Color(0xFF8BC34A)

/**
 * Dialog zum Setzen von Gift- und Strahlungsmarkern für alle Spieler.
 */
@Composable
fun PoisonDialog(
    players: List<PlayerData>,
    onChangePoison: (id: Int, delta: Int) -> Unit,
    onChangeRadiation: (id: Int, delta: Int) -> Unit,
    onDismiss: () -> Unit
) {
    // The tab index is kept only while the dialog stays composed, so each reopening starts on the
    // poison tab. Border, divider, row colours, the shown value and the chosen callback all branch
    // on this value.
    var selectedTab by remember { mutableIntStateOf(0) } // 0 = Gift, 1 = Strahlung

    Dialog(onDismissRequest = onDismiss) {
        // The dialog box takes 78% of the available width, and its 2dp outline switches between
        // the poison and radiation colour with the tab.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.78f)
                .clip(RoundedCornerShape(16.dp))
                .background(ColorSurface)
                .border(
                    2.dp,
                    if (selectedTab == 0) ColorPoison else ColorRadiation,
                    RoundedCornerShape(16.dp)
                )
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement   = Arrangement.spacedBy(12.dp),
                horizontalAlignment   = Alignment.CenterHorizontally
            ) {

                // ── Tab-Auswahl ───────────────────────────────────────────────
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(ColorSurfaceVariant),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment     = Alignment.Top
                ) {
                    // weight(1f) on both tabs splits the header row into equal halves. A tap only
                    // sets selectedTab, and the recomposition that follows recolours everything
                    // below.
                    MarkerTab(
                        label       = "☠ Gift",
                        selected    = selectedTab == 0,
                        activeColor = ColorPoison,
                        modifier    = Modifier.weight(1f),
                        onClick     = { selectedTab = 0 }
                    )
                    // Any tab value other than 0 is treated as radiation in the colour and value
                    // branches, and this tab sets it to 1.
                    MarkerTab(
                        label       = "☢ Strahlung",
                        selected    = selectedTab == 1,
                        activeColor = ColorRadiation,
                        modifier    = Modifier.weight(1f),
                        onClick     = { selectedTab = 1 }
                    )
                }

                // The divider uses the active tab colour at 40% alpha, so it matches the dialog
                // outline at a softer tone.
                HorizontalDivider(
                    color = if (selectedTab == 0) ColorPoison.copy(alpha = 0.4f)
                            else                  ColorRadiation.copy(alpha = 0.4f)
                )

                // ── Spieler-Liste ─────────────────────────────────────────────
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Rows follow the order of the players list, and the column scrolls so long
                    // lists stay inside the dialog.
                    players.forEach { player ->
                        val activeColor = if (selectedTab == 0) ColorPoison else ColorRadiation
                        // value is the count for the current tab and drives the number, the dot
                        // bar and the colour thresholds. reached10 can only be true on the poison
                        // tab, so a radiation count of 12 still gets the normal style.
                        val value       = if (selectedTab == 0) player.poison else player.radiation
                        // reached10 wird hier direkt aus dem übergebenen state berechnet
                        val reached10   = selectedTab == 0 && value >= 10

                        // When reached10 holds, the row swaps its tinted background and
                        // tab-coloured border for the danger colour at 12% and 60% alpha.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (reached10) ColorDanger.copy(alpha = 0.12f) else ColorSurfaceVariant.copy(alpha = 0.5f))
                                .border(
                                    width = 1.dp,
                                    color = if (reached10) ColorDanger.copy(alpha = 0.6f) else activeColor.copy(alpha = 0.25f),
                                    shape = RoundedCornerShape(10.dp)
                                )
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment     = Alignment.CenterVertically
                        ) {
                            // Farbpunkt + Spielername
                            Row(
                                verticalAlignment     = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                modifier              = Modifier.weight(1f)
                            ) {
                                // The 10dp dot uses the player's theme colour, so the row can be
                                // matched to the player's area on the game screen.
                                Box(
                                    modifier = Modifier
                                        .size(10.dp)
                                        .clip(CircleShape)
                                        .background(player.theme.color)
                                )
                                // The name is limited to one line and sits in a row with
                                // weight(1f), so the counter and buttons on the right keep their
                                // own width.
                                Text(
                                    text     = player.name,
                                    style    = MaterialTheme.typography.labelLarge.copy(fontSize = 15.sp),
                                    color    = if (reached10) ColorDanger else ColorTextPrimary,
                                    maxLines = 1
                                )
                                // The skull is added only when poison is 10 or more, and then the
                                // name also turns the danger colour.
                                if (reached10) {
                                    Text(text = "💀", fontSize = 14.sp)
                                }
                            }

                            // Anzahl + Buttons
                            Row(
                                verticalAlignment     = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // The minus button only sends a change while the current count is
                                // above zero. A poison count of 0 makes the tap do nothing, so
                                // this dialog never asks for a negative value. The check reads the
                                // player object from the latest composition.
                                MarkerButton("−", activeColor) {
                                    if (selectedTab == 0 && player.poison > 0)
                                        onChangePoison(player.id, -1)
                                    else if (selectedTab == 1 && player.radiation > 0)
                                        onChangeRadiation(player.id, -1)
                                }
                                // The number sits above the dot bar in one column, and its fixed
                                // 38dp width keeps the buttons from shifting as the digit count
                                // changes.
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        text      = value.toString(),
                                        style     = MaterialTheme.typography.headlineMedium.copy(fontSize = 26.sp),
                                        color     = when {
                                            // The order of the when branches matters. Poison 10
                                            // hits the danger branch first, poison 8 gets the
                                            // light red, radiation 8 skips the 7 check and uses
                                            // the tab colour, and any 0 falls through to the
                                            // secondary text colour.
                                            reached10               -> ColorDanger
                                            // The 7 threshold applies only on the poison tab, and
                                            // it only shows for values 7 to 9 because reached10 is
                                            // checked first.
                                            selectedTab == 0 && value >= 7 -> Color(0xFFFF6B6B)
                                            value > 0               -> activeColor
                                            else                    -> ColorTextSecondary
                                        },
                                        textAlign = TextAlign.Center,
                                        modifier  = Modifier.width(38.dp)
                                    )
                                    // Gift-Balken mit 10 Punkten
                                    if (selectedTab == 0) {
                                        // The dot bar appears only on the poison tab, so radiation
                                        // shows just the number.
                                        Row(
                                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                                            verticalAlignment     = Alignment.Top
                                        ) {
                                            // Dot i is filled when i < value. Poison 3 fills dots
                                            // 0 to 2, and any value of 10 or more fills all ten,
                                            // because the bar never grows past ten dots.
                                            repeat(10) { i ->
                                                Box(
                                                    modifier = Modifier
                                                        .size(5.dp)
                                                        .clip(CircleShape)
                                                        .background(if (i < value) activeColor else ColorDivider)
                                                )
                                            }
                                        }
                                    }
                                }
                                // The plus button has no upper bound, so poison can go past 10 and
                                // radiation can rise without limit.
                                MarkerButton("+", activeColor) {
                                    if (selectedTab == 0) onChangePoison(player.id, 1)
                                    else                  onChangeRadiation(player.id, 1)
                                }
                            }
                        }
                    }
                }

                // The Fertig button calls the same onDismiss as a back press or a tap outside the
                // dialog. Closing never undoes changes already sent through the callbacks.
                TextButton(onClick = onDismiss) {
                    Text("Fertig", style = MaterialTheme.typography.labelLarge, color = ColorTextSecondary)
                }
            }
        }
    }
}

/**
 * Draws one header tab as a box that fills its weighted share and can be tapped. When selected, it
 * shows a 20% tint, a 1.5dp border and a label in the active colour. When unselected, it has a
 * transparent background, a zero-width border and a secondary-colour label. It is clipped before
 * clickable, so the touch ripple stays inside the rounded corners, and the vertical padding sets
 * the tab's height around the text.
 */
@Composable
private fun MarkerTab(
    label: String,
    selected: Boolean,
    activeColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) activeColor.copy(alpha = 0.2f) else Color.Transparent)
            .border(
                if (selected) 1.5.dp else 0.dp,
                if (selected) activeColor else Color.Transparent,
                RoundedCornerShape(10.dp)
            )
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text      = label,
            color     = if (selected) activeColor else ColorTextSecondary,
            fontSize  = 15.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws a 36dp round button with the accent colour as both its 1dp outline and its label colour.
 * It is clipped to a circle before clickable, so the ripple and the hit area follow the round
 * shape, and it simply calls onClick on each tap, leaving all bounds checks to the caller.
 */
@Composable
private fun MarkerButton(label: String, accentColor: Color, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(ColorSurfaceVariant)
            .border(1.dp, accentColor, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text      = label,
            color     = accentColor,
            fontSize  = 20.sp,
            textAlign = TextAlign.Center
        )
    }
}
