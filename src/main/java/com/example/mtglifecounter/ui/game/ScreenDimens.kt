package com.example.mtglifecounter.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Responsive dimensions for all major UI components.
 *
 * Three breakpoints (based on screen width in dp):
 *  - Small  : < 600dp  — phones in portrait
 *  - Medium : 600–839dp — large phones, small tablets
 *  - Large  : ≥ 840dp  — tablets, phones in very large landscape
 *
 * Usage:
 *   val d = rememberScreenDimens()
 *   Text(fontSize = d.hubTimerFontSp, ...)
 *   Modifier.size(d.hubSize)
 *
 * Font sizes are [TextUnit] in sp, so they follow the user's font-scale
 * accessibility setting; sizes and paddings are [Dp].
 */
data class ScreenDimens(
    // ── Turn-timer hub ────────────────────────────────────────────────────
    val hubSize: Dp,            // outer diameter of the hub circle
    val hubTimerFontSp: TextUnit,
    val hubButtonSize: Dp,
    val hubButtonFontSp: TextUnit,

    // ── Life counter (per-player zone) ────────────────────────────────────
    val lifeFontSp: TextUnit,
    val lifeButtonSize: Dp,
    val lifeButtonFontSp: TextUnit,
    val nameFontSp: TextUnit,
    val badgeFontSp: TextUnit,

    // ── Action bar ────────────────────────────────────────────────────────
    val cmdButtonSize: Dp,
    val cmdFontSp: TextUnit,
    val passFontSp: TextUnit,
    val passHeight: Dp,

    // ── Rotated zone margins ──────────────────────────────────────────────
    val zonePaddingH: Dp,       // horizontal edges of each player zone
    val zonePaddingV: Dp,       // vertical top/bottom of each player zone

    // ── Round display ─────────────────────────────────────────────────────
    val roundCircleSize: Dp,
    val roundFontSp: TextUnit
)

/**
 * Returns one of three fixed sets with no interpolation, so every size jumps at 600dp and again at
 * 840dp.
 */
@Composable
fun rememberScreenDimens(): ScreenDimens {
    val config = LocalConfiguration.current
    /**
     * This is the width in the current orientation, so rotating the same device can move it across
     * a breakpoint. For example, a phone 400dp wide in portrait may be 800dp wide in landscape and
     * get the Medium set.
     */
    val widthDp = config.screenWidthDp
    /**
     * The cache key is the width alone, so the set is rebuilt only when the width changes, such as
     * on rotation or a window resize. Font-scale changes need no rebuild because sp values are
     * scaled when drawn.
     */
    return remember(widthDp) {
        when {
            // Branches are checked in order, and each upper bound is exclusive. So 599dp gets
            // Small and 600dp gets Medium.
            widthDp < 600  -> ScreenDimens(
                hubSize           = 110.dp,
                hubTimerFontSp    = 26.sp,
                hubButtonSize     = 26.dp,
                hubButtonFontSp   = 12.sp,

                lifeFontSp        = 34.sp,
                lifeButtonSize    = 48.dp,
                lifeButtonFontSp  = 28.sp,
                nameFontSp        = 12.sp,
                badgeFontSp       = 10.sp,

                cmdButtonSize     = 36.dp,
                cmdFontSp         = 14.sp,
                passFontSp        = 12.sp,
                passHeight        = 36.dp,

                zonePaddingH      = 8.dp,
                zonePaddingV      = 4.dp,
                roundCircleSize   = 32.dp,
                roundFontSp       = 14.sp
            )
            // This covers only 600–839dp because anything narrower was caught by the branch above.
            // Reordering the branches would break that.
            widthDp < 840  -> ScreenDimens(
                hubSize           = 145.dp,
                hubTimerFontSp    = 34.sp,
                hubButtonSize     = 30.dp,
                hubButtonFontSp   = 15.sp,

                lifeFontSp        = 44.sp,
                lifeButtonSize    = 60.dp,
                lifeButtonFontSp  = 36.sp,
                nameFontSp        = 15.sp,
                badgeFontSp       = 12.sp,

                cmdButtonSize     = 46.dp,
                cmdFontSp         = 20.sp,
                passFontSp        = 15.sp,
                passHeight        = 46.dp,

                zonePaddingH      = 16.dp,
                zonePaddingV      = 12.dp,
                roundCircleSize   = 38.dp,
                roundFontSp       = 16.sp
            )
            else           -> ScreenDimens(
                hubSize           = 180.dp,
                hubTimerFontSp    = 44.sp,
                hubButtonSize     = 38.dp,
                hubButtonFontSp   = 18.sp,

                lifeFontSp        = 60.sp,
                lifeButtonSize    = 76.dp,
                lifeButtonFontSp  = 44.sp,
                nameFontSp        = 18.sp,
                badgeFontSp       = 14.sp,

                cmdButtonSize     = 56.dp,
                cmdFontSp         = 24.sp,
                passFontSp        = 18.sp,
                passHeight        = 56.dp,

                zonePaddingH      = 24.dp,
                zonePaddingV      = 16.dp,
                roundCircleSize   = 44.dp,
                roundFontSp       = 20.sp
            )
        }
    }
}
