/*
 * Holds one player's immutable counters, commander damage keyed by source player, theme and seat
 * rotation, and derives whether that player has lost.
 */
package com.example.mtglifecounter.data

import com.example.mtglifecounter.R

// ── Spieler-Zustand ──────────────────────────────────────────────────────────
data class PlayerData(
    val id               : Int,
    val name             : String           = "Spieler ${id + 1}",
    val life             : Int              = 40,
    val poison           : Int              = 0,
    val radiation        : Int              = 0,

    val recentLifeDelta  : Int              = 0,

    // [quellSpieler → Schaden]
    val commanderDamage  : Map<Int, Int>    = emptyMap(),

    val theme            : ThemeScheme      = ThemeScheme.RANDOM,
    val backgroundRes    : Int              = R.drawable.bg_void,
    val rotation         : Float            = 0f,
    val isCurrent        : Boolean          = false
) {
    /**
     * Any single rule is enough: life at or below 0, at least 10 poison, or 21 damage from one
     * source; 20 from each of two sources still counts as alive.
     */
    val isDead: Boolean
        get() = life <= 0 || poison >= 10 || commanderDamage.values.any { it >= 21 }
}
