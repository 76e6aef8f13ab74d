/*
 * Builds the pre-game setup form: player count, starting life, an optional per-player countdown,
 * and a name and color scheme for each player. When the start button is pressed, these choices are
 * packed into a GamePrefs and handed to the caller. The form's local state is seeded from the view
 * model's saved prefs and is only passed on through onStartGame. Names and themes are held as
 * lists that may be shorter than the player index being read or written. Reads therefore fall back
 * to defaults, and writes pad the list before setting an entry. PlayerNameRow draws one row per
 * active player and receives the active players' themes so it can dim schemes another player
 * holds, while SectionLabel gives each block its gold heading.
 */
package com.example.mtglifecounter.ui.setup

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.mtglifecounter.data.GamePrefs
import com.example.mtglifecounter.data.ThemeScheme
import com.example.mtglifecounter.data.TimerMode
import com.example.mtglifecounter.theme.ColorBackground
import com.example.mtglifecounter.theme.ColorDivider
import com.example.mtglifecounter.theme.ColorGold
import com.example.mtglifecounter.theme.ColorPurple
import com.example.mtglifecounter.theme.ColorPurpleLight
import com.example.mtglifecounter.theme.ColorSurfaceVariant
import com.example.mtglifecounter.theme.ColorTextPrimary
import com.example.mtglifecounter.theme.ColorTextSecondary
import com.example.mtglifecounter.viewmodel.GameViewModel

/**
 * Stateless toward its caller: nothing leaves this screen except the GamePrefs passed to
 * onStartGame from the start button.
 */
@Composable
fun SetupScreen(
    onStartGame: (GamePrefs) -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every
    // composable under that owner reads the same prefs flow.
    val vm: GameViewModel = viewModel()
    val savedPrefs by vm.prefs.collectAsState()
    // Keying remember on savedPrefs re-creates this and the keyed fields below whenever a
    // different prefs value arrives, which discards edits not yet started.
    var playerCount     by remember(savedPrefs) { mutableIntStateOf(savedPrefs.playerCount) }
    var startingLife    by remember(savedPrefs) { mutableIntStateOf(savedPrefs.startingLife) }
    // Not keyed on savedPrefs, so typed text survives a prefs reload. While it is empty, the
    // preset or fallback value in startingLife is the one in effect.
    var startingLifeCustomInput by remember { mutableStateOf("") }
    var timerMode       by remember(savedPrefs) { mutableStateOf(savedPrefs.timerMode) }
    // Integer division drops leftover seconds: 150 saved seconds shows as 2 minutes and is sent
    // back as 120.
    var timerMinutes    by remember(savedPrefs) { mutableIntStateOf(savedPrefs.timerSeconds / 60) }
    // Updates below always assign a fresh copy; changing this list in place would leave the state
    // holding the same contents and no recomposition would follow.
    var playerNames     by remember(savedPrefs) { mutableStateOf(savedPrefs.playerNames.toMutableList()) }
    var playerThemes    by remember(savedPrefs) { mutableStateOf(savedPrefs.playerThemes.toMutableList()) }

    // The solid background sits under a translucent radial overlay, and the scrolling column is
    // drawn on top of both.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // Subtle radial gradient background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0x337B2FBE), Color.Transparent),
                        radius = 800f,
                    )
                )
        )

        // Scroll comes before padding, so the 24dp inset scrolls with the content instead of
        // framing a fixed viewport.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            Spacer(Modifier.height(8.dp))

            // Title
            Text(
                "Grimoire-Life",
                color = ColorGold,
                style = MaterialTheme.typography.displayMedium.copy(fontSize = 40.sp),
                textAlign = TextAlign.Center,
            )
            Text(
                "Commander Edition",
                color = ColorPurpleLight,
                style = MaterialTheme.typography.headlineMedium,
                textAlign = TextAlign.Center,
            )

            HorizontalDivider(color = ColorDivider, thickness = 1.dp)

            // ── Spielerzahl ──────────────────────────────────────
            SectionLabel("Anzahl Spieler")
            // One circle per allowed count, 2 through 6; the range is fixed, so the loop's
            // animateColorAsState calls keep stable positions between recompositions.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                (2..6).forEach { count ->
                    val selected = count == playerCount
                    val bg by animateColorAsState(
                        if (selected) ColorPurple else ColorSurfaceVariant,
                    )
                    // Lowering the count only hides rows. Names and themes of the dropped players
                    // stay in their lists and reappear if the count is raised again.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(bg)
                            .border(
                                2.dp,
                                if (selected) ColorGold else Color.Transparent,
                                CircleShape,
                            )
                            .clickable { playerCount = count },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            count.toString(),
                            color = ColorTextPrimary,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }

            // ── Starting life ────────────────────────────────────
            SectionLabel("Startleben")
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                listOf(20, 40).forEach { life ->
                    val selected = startingLife == life && startingLifeCustomInput.isEmpty()
                    // A preset counts as selected only while the custom field is empty. Typing
                    // "20" into the field therefore leaves the 20 preset unhighlighted.
                    val bg by animateColorAsState(
                        if (selected) ColorPurple else ColorSurfaceVariant,
                    )
                    Box(
                        modifier = Modifier
                            .width(80.dp)
                            .height(48.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(bg)
                            .border(
                                2.dp,
                                if (selected) ColorGold else Color.Transparent,
                                RoundedCornerShape(8.dp),
                            )
                            .clickable {
                                // Clearing the custom text matters because the start button
                                // prefers a parsable custom input over startingLife.
                                startingLife = life
                                startingLifeCustomInput = ""
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            life.toString(),
                            color = ColorTextPrimary,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
                // Derived from the value alone. A reseeded prefs value of 30 lights this box even
                // though its field then shows only the placeholder.
                val customSelected = startingLife != 20 && startingLife != 40
                val customBg by animateColorAsState(
                    if (customSelected) ColorPurple else ColorSurfaceVariant,
                )
                // This box has no click handler of its own; taps reach the text field inside it.
                Box(
                    modifier = Modifier
                        .width(80.dp)
                        .height(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(customBg)
                        .border(
                            2.dp,
                            if (customSelected) ColorGold else Color.Transparent,
                            RoundedCornerShape(8.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Non-digits are stripped before the length cap, so a pasted "1a2b3c4d5"
                    // becomes "1234".
                    BasicTextField(
                        value = startingLifeCustomInput,
                        onValueChange = { newVal ->
                            val digits = newVal.filter { it.isDigit() }.take(4)
                            startingLifeCustomInput = digits
                            // Four digits always parse, so only an emptied field falls back to 40.
                            // "0000" gives 0, and the largest value is 9999.
                            startingLife = digits.toIntOrNull() ?: 40
                        },
                        textStyle = TextStyle(
                            color = ColorTextPrimary,
                            fontSize = 18.sp,
                            fontFamily = FontFamily.Default,
                            textAlign = TextAlign.Center,
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        decorationBox = { inner ->
                            if (startingLifeCustomInput.isEmpty()) {
                                // The placeholder is drawn alongside inner(), not instead of it,
                                // so the cursor and typing still work while the hint is visible.
                                Text(
                                    "Eigene",
                                    color = ColorTextSecondary,
                                    fontSize = 18.sp,
                                    fontFamily = FontFamily.Default,
                                    textAlign = TextAlign.Center,
                                )
                            }
                            inner()
                        },
                    )
                }
            }

            // ── Timer options ────────────────────────────────────
            SectionLabel("Timer")
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pair couples a mode with its button label and is destructured in the
                // lambda; adding a mode here adds a button.
                listOf(
                    TimerMode.OFF       to "Aus",
                    TimerMode.COUNTDOWN to "Countdown",
                ).forEach { (mode, label) ->
                    val selected = timerMode == mode
                    val bg by animateColorAsState(
                        if (selected) ColorPurple else ColorSurfaceVariant,
                    )
                    // Clickable is applied before padding, so the horizontal padding is part of
                    // the touch target.
                    Box(
                        modifier = Modifier
                            .height(44.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(bg)
                            .border(
                                2.dp,
                                if (selected) ColorGold else Color.Transparent,
                                RoundedCornerShape(8.dp),
                            )
                            .clickable { timerMode = mode }
                            .padding(horizontal = 16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            label,
                            color = ColorTextPrimary,
                            style = MaterialTheme.typography.labelLarge.copy(fontSize = 14.sp),
                        )
                    }
                }
            }
            // Shown for every mode other than OFF. When hidden, timerMinutes keeps its value and
            // is still sent as timerSeconds.
            if (timerMode != TimerMode.OFF) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("Minuten pro Spieler:",
                        color = ColorTextSecondary, style = MaterialTheme.typography.bodyMedium)
                    // Floor of 1 minute. A value seeded as 0 from under a minute of saved seconds
                    // cannot go lower and is raised to 1 by the plus button.
                    IconButton(
                        onClick = { if (timerMinutes > 1) timerMinutes-- },
                    ) {
                        Icon(Icons.Filled.Remove, null, tint = ColorGold)
                    }
                    Text(
                        timerMinutes.toString(),
                        color = ColorTextPrimary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // Ceiling of 60 minutes, so values set here give timerSeconds from 60 to 3600.
                    IconButton(
                        onClick = { if (timerMinutes < 60) timerMinutes++ },
                    ) {
                        Icon(Icons.Filled.Add, null, tint = ColorGold)
                    }
                }
            }

            HorizontalDivider(color = ColorDivider)
            SectionLabel("Spielernamen")

            // ── Player name fields ───────────────────────────────
            for (i in 0 until playerCount) {
                // The theme list may hold fewer than i + 1 entries, and a missing entry reads as
                // RANDOM, matching the padding used on write.
                val currentTheme = playerThemes.getOrElse(i) { ThemeScheme.RANDOM }
                // Only the first playerCount themes block a choice. In a 3-player game, a scheme
                // stored for hidden player 5 stays selectable.
                PlayerNameRow(
                    index = i,
                    name = playerNames.getOrElse(i) { "Spieler ${i + 1}" },
                    selectedTheme = currentTheme,
                    allSelectedThemes = playerThemes.take(playerCount),
                    onNameChange = { newName ->
                        playerNames = playerNames.toMutableList().apply {
                            // Pads with default names up to index i before setting it. With two
                            // stored names and i = 3, "Spieler 3" and "Spieler 4" are added, then
                            // index 3 is replaced by the new name.
                            while (size <= i) add("Spieler ${size + 1}")
                            set(i, newName)
                        }
                    },
                    onThemeChange = { newScheme ->
                        playerThemes = playerThemes.toMutableList().apply {
                            // Same padding as for names, but with RANDOM, so a later read of the
                            // filled gaps gives the same value the getOrElse fallback showed.
                            while (size <= i) add(ThemeScheme.RANDOM)
                            set(i, newScheme)
                        }
                    },
                )
            }


            // On press, the start button below re-parses the custom text and uses startingLife
            // only if that is empty. It always sends six names and six themes whatever the player
            // count, filling gaps with defaults, and it sends minutes times 60 even when the timer
            // is off.
            Spacer(Modifier.height(8.dp))

            // ── Start button ─────────────────────────────────────
            Button(
                onClick = {
                    val finalLife = startingLifeCustomInput.toIntOrNull() ?: startingLife
                    val padded    = (0 until 6).map { i -> playerNames.getOrElse(i) { "Spieler ${i + 1}" } }
                    val paddedThemes = (0 until 6).map { i -> playerThemes.getOrElse(i) { ThemeScheme.RANDOM } }
                    onStartGame(
                        GamePrefs(
                            playerCount  = playerCount,
                            startingLife = finalLife,
                            playerNames  = padded,
                            playerThemes = paddedThemes,
                            timerMode    = timerMode,
                            timerSeconds = timerMinutes * 60,
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ColorPurple),
            ) {
                // A null content description marks the icon as decorative, since the label beside
                // it carries the meaning.
                Icon(Icons.Filled.PlayArrow, null, tint = Color.White)
                Spacer(Modifier.width(8.dp))
                Text(
                    "Spiel starten",
                    color = Color.White,
                    style = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp),
                )
            }

            // Bottom space so the button is not flush with the end of the scrolled content.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Gold heading used above each block of the form.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        color = ColorGold,
        style = MaterialTheme.typography.headlineMedium.copy(fontSize = 16.sp),
    )
}

/**
 * One row for a player: a 1-based number, a controlled name field, and one circle per ThemeScheme.
 * Nothing changes here until the parent updates name or selectedTheme through the callbacks.
 */
@Composable
private fun PlayerNameRow(
    index: Int,
    name: String,
    selectedTheme: ThemeScheme,
    allSelectedThemes: List<ThemeScheme>,
    onNameChange: (String) -> Unit,
    onThemeChange: (ThemeScheme) -> Unit,
) {
    // Read during composition so the Done action below can drop focus, which dismisses the soft
    // keyboard.
    val focusManager = LocalFocusManager.current
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth(0.9f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "${index + 1}.",
            color = ColorGold,
            style = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp),
            modifier = Modifier.width(28.dp),
        )
        // The field shows only the name passed in; if onNameChange did not write back to the
        // parent state, keystrokes would not appear.
        OutlinedTextField(
            value = name,
            onValueChange = { onNameChange(it) },
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(color = ColorTextPrimary, fontSize = 16.sp, fontFamily = FontFamily.Default),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor      = ColorGold,
                unfocusedTextColor    = ColorTextPrimary,
                focusedBorderColor    = ColorPurple,
                unfocusedBorderColor  = ColorDivider,
            ),
        )
        // Theme selector circles
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Iterates all schemes in declaration order, RANDOM included, so every row offers the
            // same set of circles.
            ThemeScheme.entries.forEach { scheme ->
                val isSelected = scheme == selectedTheme
                // A scheme is taken when another active player holds it. RANDOM is never taken, so
                // any number of players may share it, and a row's own choice never dims itself.
                val isTaken = scheme != ThemeScheme.RANDOM &&
                              scheme != selectedTheme &&
                              allSelectedThemes.contains(scheme)
                // A taken scheme is drawn at 30% alpha, and its click is disabled, so two active
                // players cannot pick the same concrete scheme from here.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(
                            if (isTaken) scheme.color.copy(alpha = 0.3f) else scheme.color
                        )
                        .border(
                            3.dp,
                            if (isSelected) ColorGold else Color.Transparent,
                            CircleShape
                        )
                        .clickable(enabled = !isTaken) { onThemeChange(scheme) },
                    contentAlignment = Alignment.Center,
                ) {
                    // RANDOM keeps its scheme color as the circle fill and adds a dice glyph to
                    // tell it apart.
                    if (scheme == ThemeScheme.RANDOM) {
                        Text("🎲", fontSize = 16.sp, color = if (isTaken) Color.Gray else Color.Black)
                    }
                }
            }
        }
    }
}
