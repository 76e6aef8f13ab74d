/*
 * Shows a modal dialog for editing the starting life, the timer mode and length, and each current
 * player's name and color theme. SettingsDialog reads the prefs and state flows of GameViewModel
 * and copies them into local draft values. Every control edits only these drafts. Only the save
 * button writes them back, in order: renamePlayer for each shown player, then applyThemesLive,
 * then updatePrefs, and finally onDismiss. Cancelling or dismissing the dialog leaves the view
 * model untouched. SettingRow supplies the shared label-plus-control layout for the single-value
 * settings.
 */
package com.example.mtglifecounter.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.mtglifecounter.data.ThemeScheme
import com.example.mtglifecounter.data.TimerMode
import com.example.mtglifecounter.theme.ColorDivider
import com.example.mtglifecounter.theme.ColorGold
import com.example.mtglifecounter.theme.ColorPurple
import com.example.mtglifecounter.theme.ColorSurface
import com.example.mtglifecounter.theme.ColorSurfaceVariant
import com.example.mtglifecounter.theme.ColorTextPrimary
import com.example.mtglifecounter.theme.ColorTextSecondary
import com.example.mtglifecounter.viewmodel.GameViewModel

/**
 * Caller-supplied onDismiss closes the dialog after a save, on the cancel button, and on an
 * outside tap or back press. onGoToSetup is accepted but not called anywhere in this body.
 */
@Composable
fun SettingsDialog(
    viewModel: GameViewModel,
    onDismiss: () -> Unit,
    onGoToSetup: () -> Unit
) {
    // Collected as Compose state, so a new prefs or state emission recomposes the dialog and
    // re-keys the draft values below.
    val prefs by viewModel.prefs.collectAsState()
    val state by viewModel.state.collectAsState()

    // Each draft is keyed on the value it was copied from. Any new prefs emission recreates
    // startingLife, timerMode, timerMinutes and playerThemes from the saved values, and any new
    // state emission recreates playerNames, discarding unsaved edits in those fields. Starting
    // life is held as text so the field can be temporarily empty.
    var startingLife by remember(prefs) { mutableStateOf(prefs.startingLife.toString()) }
    var timerMode    by remember(prefs) { mutableStateOf(prefs.timerMode) }
    // Integer division drops leftover seconds: a stored 90 seconds shows as 1 min and is saved
    // back as 60. A stored 30 seconds shows as 0 min.
    var timerMinutes by remember(prefs) { mutableIntStateOf(prefs.timerSeconds / 60) }
    // Names come from the live players rather than prefs, so the draft has exactly one entry per
    // shown player.
    var playerNames  by remember(state) { mutableStateOf(state.players.map { it.name }) }
    // Per-player theme selection (list parallel to players)
    var playerThemes by remember(prefs) { mutableStateOf(prefs.playerThemes.toMutableList()) }
    // Used by the Done key actions to close the soft keyboard and leave the field.
    val focusManager = LocalFocusManager.current

    Dialog(onDismissRequest = onDismiss) {
        // The panel takes 75% of the dialog's width and 90% of its height. The scrolling column
        // inside keeps the save and cancel buttons reachable when six player rows overflow.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.75f)
                .fillMaxHeight(0.9f)
                .clip(RoundedCornerShape(16.dp))
                .background(ColorSurface)
                .border(2.dp, ColorPurple, RoundedCornerShape(16.dp))
                .padding(20.dp)
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title and the other visible labels are German UI strings and are kept as
                // written.
                Text(
                    "⚙ Einstellungen",
                    style = MaterialTheme.typography.headlineMedium,
                    color = ColorGold,
                    textAlign = TextAlign.Center
                )

                HorizontalDivider(color = ColorDivider)

                // ── Starting life ─────────────────────────────────────────────
                SettingRow("Startleben") {
                    // Non-digit characters are dropped and the text is cut to four characters, so
                    // typing "12a345" leaves "1234". No minus sign or decimal point can be
                    // entered. An empty field is allowed here and is resolved on save.
                    OutlinedTextField(
                        value = startingLife,
                        onValueChange = { startingLife = it.filter { c -> c.isDigit() }.take(4) },
                        modifier = Modifier.width(100.dp),
                        textStyle = MaterialTheme.typography.labelLarge,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = ColorGold,
                            unfocusedTextColor = ColorTextPrimary,
                            focusedBorderColor = ColorPurple,
                            unfocusedBorderColor = ColorDivider
                        )
                    )
                }

                // ── Timer ─────────────────────────────────────────────────────
                SettingRow("Timer") {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The two mode chips behave as a radio group. The selected one gets the
                        // purple fill and gold border. Clicking only changes the draft mode; the
                        // minute count is kept, and it is saved even when the timer is off.
                        Box(
                            modifier = Modifier
                                .height(34.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (timerMode == TimerMode.OFF) ColorPurple else ColorSurfaceVariant)
                                .border(1.dp, if (timerMode == TimerMode.OFF) ColorGold else ColorDivider,
                                    RoundedCornerShape(6.dp))
                                .clickable { timerMode = TimerMode.OFF }
                                .padding(horizontal = 10.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("Aus", style = MaterialTheme.typography.labelLarge.copy(fontSize = 12.sp), color = ColorTextPrimary)
                        }
                        Box(
                            modifier = Modifier
                                .height(34.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (timerMode == TimerMode.COUNTDOWN) ColorPurple else ColorSurfaceVariant)
                                .border(1.dp, if (timerMode == TimerMode.COUNTDOWN) ColorGold else ColorDivider,
                                    RoundedCornerShape(6.dp))
                                .clickable { timerMode = TimerMode.COUNTDOWN }
                                .padding(horizontal = 10.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("Countdown", style = MaterialTheme.typography.labelLarge.copy(fontSize = 12.sp), color = ColorTextPrimary)
                        }
                        // The minute stepper appears only in countdown mode.
                        if (timerMode == TimerMode.COUNTDOWN) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The buttons move the value within 1..60: minus stops at 1 and
                                // plus stops at 60. A loaded value outside that range, such as 0
                                // from 30 stored seconds, is not clamped. Only plus changes a 0,
                                // and only minus changes a value above 60.
                                IconButton(onClick = { if (timerMinutes > 1) timerMinutes-- }) { Icon(Icons.Default.ArrowBack, "−") }
                                Text("${timerMinutes}min", color = ColorTextPrimary, style = MaterialTheme.typography.labelLarge)
                                IconButton(onClick = { if (timerMinutes < 60) timerMinutes++ }) { Icon(Icons.Default.ArrowForward, "+") }
                            }
                        }
                    }
                }

                HorizontalDivider(color = ColorDivider)

                Text(
                    "Spielernamen & Hintergrund",
                    color = ColorGold,
                    style = MaterialTheme.typography.headlineMedium.copy(fontSize = 14.sp)
                )

                // ── Player names + per-player background picker ───────────────
                state.players.forEachIndexed { i, player ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // One row per current player. The index i is the slot used in playerNames,
                        // playerThemes and the saved six-entry lists.
                        Text("${i + 1}.", color = ColorGold, modifier = Modifier.width(22.dp))
                        // If the draft list is shorter than the players, the field falls back to
                        // the live name. Edits are stored only when slot i exists in the draft;
                        // otherwise the typed text is dropped.
                        OutlinedTextField(
                            value = playerNames.getOrNull(i) ?: player.name,
                            onValueChange = { name ->
                                val mut = playerNames.toMutableList()
                                if (i < mut.size) mut[i] = name
                                playerNames = mut
                            },
                            modifier = Modifier.weight(1f),
                            textStyle = MaterialTheme.typography.labelLarge.copy(fontSize = 13.sp),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Words,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = ColorGold,
                                unfocusedTextColor = ColorTextPrimary,
                                focusedBorderColor = ColorPurple,
                                unfocusedBorderColor = ColorDivider
                            )
                        )

                        // Theme color picker: row of colored circles + Random option
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top) {
                            // A color already held by any other slot is dimmed and cannot be
                            // clicked, so two players never pick the same color here. Only the
                            // slots of the players shown count. RANDOM is never blocked, and the
                            // player's own color stays selectable.
                            ThemeScheme.entries.forEach { scheme ->
                                val isSelected = (playerThemes.getOrNull(i) ?: ThemeScheme.RANDOM) == scheme
                                // Visual: if another player picked this color, show it dimmed
                                val isTaken = scheme != ThemeScheme.RANDOM
                                        && scheme != (playerThemes.getOrNull(i) ?: ThemeScheme.RANDOM)
                                        && playerThemes.take(state.players.size).contains(scheme)
                                // Each circle's state is worked out per player row. For example,
                                // if slot 0 holds a color and slot 1 holds RANDOM, that color is
                                // dimmed and unclickable in row 1 but fully selectable in row 0.
                                // When a player's slot is missing, that player counts as RANDOM.
                                Box(
                                    modifier = Modifier
                                        .size(24.dp)
                                        .clip(CircleShape)
                                        .background(if (isTaken) scheme.color.copy(alpha = 0.3f) else scheme.color)
                                        .border(
                                            2.dp,
                                            if (isSelected) ColorGold else ColorDivider,
                                            CircleShape
                                        )
                                        .clickable(enabled = !isTaken) {
                                            // A new list is built instead of mutating the current
                                            // one, so the state assignment registers a change and
                                            // the rows recompose. A click on a row whose slot is
                                            // beyond the prefs list length changes nothing.
                                            val mut = playerThemes.toMutableList()
                                            if (i < mut.size) mut[i] = scheme
                                            playerThemes = mut
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Only the RANDOM entry gets a glyph. The other circles are
                                    // identified by their fill color alone.
                                    if (scheme == ThemeScheme.RANDOM) {
                                        // Dice icon via Text emoji fallback
                                        Text(
                                            "🎲",
                                            fontSize = 12.sp,
                                            color = if (isTaken) Color.Gray else Color.Black
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // In the save handler, starting life falls back to the stored value when the text
                // is empty. Names and themes are always expanded to six slots. Each slot takes the
                // draft value, then the stored pref, then a default: "Spieler N" for names and
                // RANDOM for themes. For example, with four players, slots 4 and 5 keep their
                // stored values. Live players are renamed and themes are applied before
                // updatePrefs. The timer is saved as minutes times 60, so 5 min becomes 300
                // seconds.
                HorizontalDivider(color = ColorDivider)

                // ── Save ──────────────────────────────────────────────────────
                Button(
                    onClick = {
                        val newLife = startingLife.toIntOrNull() ?: prefs.startingLife
                        val newNames = (0 until 6).map { i ->
                            playerNames.getOrNull(i)
                                ?: prefs.playerNames.getOrNull(i)
                                ?: "Spieler ${i + 1}"
                        }
                        val newThemes = (0 until 6).map { i ->
                            playerThemes.getOrNull(i) ?: prefs.playerThemes.getOrNull(i) ?: ThemeScheme.RANDOM
                        }
                        // Update live player names immediately in state
                        state.players.forEachIndexed { i, _ ->
                            viewModel.renamePlayer(i, newNames[i])
                        }
                        // Apply theme changes immediately (affects current game)
                        viewModel.applyThemesLive(newThemes)
                        viewModel.updatePrefs(
                            prefs.copy(
                                startingLife = newLife,
                                playerNames  = newNames,
                                playerThemes = newThemes,
                                timerMode    = timerMode,
                                timerSeconds = timerMinutes * 60
                            )
                        )
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ColorPurple)
                ) {
                    // This is the only control that writes to the view model.
                    Text("Speichern", style = MaterialTheme.typography.labelLarge)
                }

                // Cancel calls onDismiss without writing anything, so every draft edit is
                // discarded.
                TextButton(onClick = onDismiss) {
                    Text("Abbrechen", color = ColorTextSecondary)
                }
            }
        }
    }
}

/**
 * Places a secondary-colored label on the left of a full-width row and the given control on the
 * right.
 */
@Composable
private fun SettingRow(label: String, content: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The weight makes the label take all the width the control does not use. This pushes the
        // control to the right edge at its own measured width, such as the 100 dp life field.
        Text(label, color = ColorTextSecondary,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp),
            modifier = Modifier.weight(1f))
        content()
    }
}
