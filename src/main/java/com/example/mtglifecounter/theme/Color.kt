package com.example.mtglifecounter.theme

import androidx.compose.ui.graphics.Color

// Values are 0xAARRGGBB; the leading FF keeps each colour fully opaque.

// Backgrounds
val ColorBackground = Color(0xFF0D0D14)
val ColorSurface = Color(0xFF161622)
val ColorSurfaceVariant = Color(0xFF1E1E2E)

// Gold
val ColorGold = Color(0xFFFFB300)
val ColorGoldDim = Color(0xFFCC8800)

// Purple
val ColorPurple = Color(0xFF7B2FBE)
val ColorPurpleLight = Color(0xFFB57BEE)
val ColorPurpleGlow = Color(0xFF9B4FDE)

// Text
val ColorTextPrimary = Color(0xFFF5F0E8)
val ColorTextSecondary = Color(0xFFB0A898)

// Danger & poison
/**
 * Also serves as the Material error colour.
 */
val ColorDanger = Color(0xFFC62828)
val ColorPoison = Color(0xFF2E7D32)

// Divider
val ColorDivider = Color(0xFF2A2A3E)
