/*
 * Defines the app's text styles. A Cinzel font family is built from two bundled font resources,
 * and a Material 3 Typography overrides six text roles while the remaining roles keep Material
 * defaults. Each style also fixes its own colour from the theme palette.
 */
package com.example.mtglifecounter.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.mtglifecounter.R

/**
 * Only the Normal and Bold weights have their own font files here.
 */
val CinzelFamily = FontFamily(
    Font(R.font.cinzel_regular, FontWeight.Normal),
    Font(R.font.cinzel_bold, FontWeight.Bold)
)

/**
 * The two display styles set lineHeight equal to fontSize, so very large numerals get no extra
 * line spacing. bodyMedium names no fontFamily, so it uses the default family instead of Cinzel.
 */
val MTGTypography = Typography(
    displayLarge = TextStyle(
        fontFamily = CinzelFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 120.sp,
        lineHeight = 120.sp,
        color = ColorGold
    ),
    displayMedium = TextStyle(
        fontFamily = CinzelFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 80.sp,
        lineHeight = 80.sp,
        color = ColorGold
    ),
    displaySmall = TextStyle(
        fontFamily = CinzelFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        color = ColorPurpleLight
    ),
    headlineMedium = TextStyle(
        fontFamily = CinzelFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 18.sp,
        color = ColorTextPrimary
    ),
    bodyMedium = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        color = ColorTextSecondary
    ),
    labelLarge = TextStyle(
        fontFamily = CinzelFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        color = ColorTextPrimary
    ),
)
