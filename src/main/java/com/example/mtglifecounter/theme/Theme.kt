/*
 * Wraps composable content in a Material 3 theme built from one dark colour scheme and the
 * Cinzel-based typography, so screens can take colours and text styles from MaterialTheme instead
 * of the raw colour constants.
 */
package com.example.mtglifecounter.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Colour slots not named here keep the defaults of darkColorScheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = ColorGold,
    onPrimary = ColorBackground,
    secondary = ColorPurple,
    onSecondary = ColorTextPrimary,
    tertiary = ColorPurpleLight,
    background = ColorBackground,
    onBackground = ColorTextPrimary,
    surface = ColorSurface,
    onSurface = ColorTextPrimary,
    surfaceVariant = ColorSurfaceVariant,
    error = ColorDanger,
)

@Composable
fun MTGLifeCounterTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = MTGTypography,
        content = content
    )
}
