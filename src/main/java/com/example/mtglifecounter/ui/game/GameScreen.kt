/*
 * Draws the game table from GameViewModel's state: player zones in up to two rows, a centre hub
 * drawn over them, a round counter at the left edge, and the dialogs opened from the hub or a
 * zone. GameScreen collects three flows from the view model and recomposes when any of them
 * changes. Every tap goes to a view model method, so the screen itself keeps only which dialog or
 * overlay is open. PlayerZone draws one seat turned by its rotation and reports taps back through
 * callbacks, and Badge is the small counter chip it uses. The order of seats within each row is
 * worked out again from ids and rotations on every recomposition.
 */
package com.example.mtglifecounter.ui.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.example.mtglifecounter.data.PlayerData
import com.example.mtglifecounter.theme.ColorBackground
import com.example.mtglifecounter.theme.ColorGold
import com.example.mtglifecounter.theme.ColorPurple
import com.example.mtglifecounter.theme.ColorSurface
import com.example.mtglifecounter.theme.ColorTextPrimary
import com.example.mtglifecounter.viewmodel.GameViewModel

/**
 * Spielbildschirm: eine Zone je Spieler in zwei Reihen, die Nabe in der Mitte und ihre Dialoge.
 */
@Composable
fun GameScreen(
    viewModel: GameViewModel,
    onBackToSetup: () -> Unit
) {
    // Each flow is collected on its own, so a timer tick recomposes the screen without the game
    // state changing; state carries the players, the round number and the timer mode.
    val state by viewModel.state.collectAsState()
    val timerSeconds by viewModel.timerSeconds.collectAsState()
    val timerRunning by viewModel.timerRunning.collectAsState()
    // One set of sizes is shared by the zones, the hub and the round counter, so they all scale
    // together.
    val dimens = rememberScreenDimens()

    // Each dialog has its own flag held with remember, so the flags are independent and all of
    // them reset when this composition is recreated.
    var showDice     by remember { mutableStateOf(false) }
    var showPoison   by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    var showReset    by remember { mutableStateOf(false) }
    // Id of the player whose commander damage overlay is open.
    var commanderTarget by remember { mutableStateOf<Int?>(null) }

    // Seats turned 180° face the bottom row across the table. Read left to right, the top row
    // goes up in id order and the bottom row comes back, so the turn passes round the table.
    val players = state.players
    // The match is on exactly 180f; any other rotation, including none, puts the seat in the
    // bottom row.
    val top     = players.filter { it.rotation == 180f }
    // With no rotated seat, firstTop falls back to 0 and the bottom key below becomes id % size,
    // so the row runs in falling id order.
    val firstTop = top.firstOrNull()?.id ?: 0
    // Example with three players and id 1 on top: firstTop = 1, so the keys are (0−1+3)%3 = 2 for
    // id 0 and (2−1+3)%3 = 1 for id 2, and the descending sort puts 0 left of 2. Adding
    // players.size before % keeps every key non-negative.
    val bottom  = players.filter { it.rotation != 180f }
        .sortedByDescending { (it.id - firstTop + players.size) % players.size }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorBackground),
        contentAlignment = Alignment.Center
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Empty rows are dropped so a single row gets the whole height; kept rows split the
            // height through weight(1f), and zones in a row split the width the same way.
            listOf(top, bottom).filter { it.isNotEmpty() }.forEach { row ->
                Row(modifier = Modifier.weight(1f)) {
                    // The callbacks close over player.id, so a zone always changes the player it
                    // draws, wherever it sits in the row.
                    row.forEach { player ->
                        PlayerZone(
                            player     = player,
                            dimens     = dimens,
                            onLife     = { delta -> viewModel.changeLife(player.id, delta) },
                            onCommander = { commanderTarget = player.id },
                            onPass     = { viewModel.nextPlayer() },
                            modifier   = Modifier.weight(1f)
                        )
                    }
                }
            }
        }

        // It is drawn after the zone column inside the centred Box, so it sits on top of the zones
        // in the middle of the screen.
        CenterHub(
            timerSeconds  = timerSeconds,
            timerRunning  = timerRunning,
            timerMode     = state.timerMode,
            onToggleTimer = { viewModel.toggleTimer() },
            onDice        = { showDice = true },
            onSettings    = { showSettings = true },
            onReset       = { showReset = true },
            onPoison      = { showPoison = true },
            dimens        = dimens
        )

        // Rundenanzeige
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = dimens.zonePaddingH)
                .size(dimens.roundCircleSize)
                .clip(CircleShape)
                .background(ColorSurface)
                .border(2.dp, ColorPurple, CircleShape)
                .semantics { contentDescription = "Runde ${state.roundNumber}" },
            contentAlignment = Alignment.Center
        ) {
            // Only the bare number is visible; the circle's semantics carry the "Runde n" text
            // that tests look up.
            Text(
                state.roundNumber.toString(),
                color = ColorGold,
                style = MaterialTheme.typography.labelLarge.copy(fontSize = dimens.roundFontSp)
            )
        }
    }

    // The overlay shows only while commanderTarget names a player still in the list; if that id
    // disappears, the overlay vanishes even though the id stays stored. Opponents are all other
    // players, and the overlay turns with the target's seat.
    players.firstOrNull { it.id == commanderTarget }?.let { target ->
        CommanderDamageOverlay(
            target         = target,
            opponents      = players.filter { it.id != target.id },
            rotation       = target.rotation,
            onDamageChange = { sourceId, delta -> viewModel.changeCommanderDamage(target.id, sourceId, delta) },
            onDismiss      = { commanderTarget = null }
        )
    }
    // The random-start action closes the dialog at once; the view model then runs the starter spin
    // itself, and the zones show its progress through their gold frame.
    if (showDice) {
        DiceDialog(
            onDismiss     = { showDice = false },
            onRandomStart = {
                viewModel.randomizeStartingPlayer()
                showDice = false
            }
        )
    }
    // The dialog gets the whole player list and passes the view model's poison and radiation
    // change functions straight through.
    if (showPoison) {
        PoisonDialog(
            players           = players,
            onChangePoison    = viewModel::changePoison,
            onChangeRadiation = viewModel::changeRadiation,
            onDismiss         = { showPoison = false }
        )
    }
    // The settings dialog gets the view model itself rather than callbacks; leaving for setup goes
    // through the caller's onBackToSetup.
    if (showSettings) {
        SettingsDialog(
            viewModel   = viewModel,
            onDismiss   = { showSettings = false },
            onGoToSetup = onBackToSetup
        )
    }
    // Fast reset closes the dialog after resetting, while a new lineup is left to onBackToSetup.
    if (showReset) {
        ResetDialog(
            onFastReset = {
                viewModel.fastReset()
                showReset = false
            },
            onGoToSetup = onBackToSetup,
            onDismiss   = { showReset = false }
        )
    }
}

/**
 * Draws one seat turned by player.rotation, so the whole zone, text and buttons included, faces
 * that player. It keeps no state of its own and reports life taps as +1 or −1 deltas, plus the
 * commander and pass taps.
 */
@Composable
private fun PlayerZone(
    player: PlayerData,
    dimens: ScreenDimens,
    onLife: (delta: Int) -> Unit,
    onCommander: () -> Unit,
    onPass: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One shape serves both clip and border, so the gold frame follows the same rounded corners.
    val shape = RoundedCornerShape(12.dp)
    // The view model's current player gets a gold frame; the starting-player spin moves it round.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .padding(2.dp)
            .graphicsLayer { rotationZ = player.rotation }
            .clip(shape)
            .border(if (player.isCurrent) 4.dp else 0.dp, if (player.isCurrent) ColorGold else Color.Transparent, shape),
        contentAlignment = Alignment.Center
    ) {
        // Crop fills the zone whatever its aspect ratio, cutting off picture edges rather than
        // leaving bars.
        Image(
            painter = painterResource(player.backgroundRes),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        // The frame image is optional per theme; FillBounds stretches it to the zone's exact
        // bounds so its edges line up with the clipped shape.
        player.theme.borderRes?.let {
            Image(
                painter = painterResource(it),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier.fillMaxSize()
            )
        }

        // Eliminated players stay on the table, dimmed, and are skipped when the turn passes.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .alpha(if (player.isDead) 0.45f else 1f)
                .padding(horizontal = dimens.zonePaddingH, vertical = dimens.zonePaddingV),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                if (player.isDead) Text("💀", fontSize = dimens.nameFontSp)
                Text(
                    player.name,
                    color = ColorTextPrimary,
                    style = MaterialTheme.typography.headlineMedium.copy(fontSize = dimens.nameFontSp),
                    maxLines = 1
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The sum runs over all sources, so 5 from one opponent and 3 from another shows
                // "⚔ 8". Each badge appears only when its count is above zero.
                val commanderDamage = player.commanderDamage.values.sum()
                if (player.poison > 0) Badge("☠ ${player.poison}", dimens.badgeFontSp)
                if (player.radiation > 0) Badge("☢ ${player.radiation}", dimens.badgeFontSp)
                if (commanderDamage > 0) Badge("⚔ $commanderDamage", dimens.badgeFontSp)
            }
            // + above and − below the life keep the zone narrow enough for three seats a row.
            HubIconButton("+", dimens.lifeButtonSize, dimens.lifeButtonFontSp) { onLife(1) }
            // A line height equal to the font size keeps the large number from adding extra space
            // between the buttons around it.
            Text(
                player.life.toString(),
                style = MaterialTheme.typography.displayLarge.copy(fontSize = dimens.lifeFontSp, lineHeight = dimens.lifeFontSp),
                textAlign = TextAlign.Center
            )
            // A positive change reads "+2"; a negative one is negated and printed after the "−"
            // sign used on the button, so a delta of -1 reads "−1".
            if (player.recentLifeDelta != 0) {
                Text(
                    if (player.recentLifeDelta > 0) "+${player.recentLifeDelta}" else "−${-player.recentLifeDelta}",
                    color = ColorTextPrimary,
                    style = MaterialTheme.typography.labelLarge.copy(fontSize = dimens.badgeFontSp)
                )
            }
            HubIconButton("−", dimens.lifeButtonSize, dimens.lifeButtonFontSp) { onLife(-1) }
            // Opens this player's commander damage overlay through the parent's commanderTarget.
            HubIconButton("⚔", dimens.cmdButtonSize, dimens.cmdFontSp, onCommander)
            // Own line under the commander button, so the label fits three seats a row.
            if (player.isCurrent) {
                // The pass button appears only in the current player's zone, so with one current
                // player there is exactly one on screen.
                Box(
                    modifier = Modifier
                        .height(dimens.passHeight)
                        .clip(RoundedCornerShape(10.dp))
                        .background(ColorPurple)
                        .clickable(onClick = onPass)
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "Zug beenden",
                        color = ColorTextPrimary,
                        style = MaterialTheme.typography.labelLarge.copy(fontSize = dimens.passFontSp),
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * A small rounded chip on a see-through surface colour, used for the poison, radiation and
 * commander counts.
 */
@Composable
private fun Badge(text: String, fontSize: TextUnit) {
    Text(
        text,
        color = ColorTextPrimary,
        fontSize = fontSize,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(ColorSurface.copy(alpha = 0.7f))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
