package com.example.mtglifecounter.data

// ── Konfiguration ────────────────────────────────────────────────────────────
data class GamePrefs(
    val playerCount   : Int              = 4,
    val startingLife  : Int              = 40,
    val playerNames   : List<String>     = List(6) { "Spieler ${it + 1}" },
    val playerThemes  : List<ThemeScheme> = List(6) { ThemeScheme.RANDOM },
    val timerMode     : TimerMode        = TimerMode.OFF,
    val timerSeconds  : Int              = 180
)
