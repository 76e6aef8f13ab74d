package com.example.mtglifecounter.data

// ── Gesamtzustand ────────────────────────────────────────────────────────────
data class GameState(
    val players           : List<PlayerData> = emptyList(),
    val activePlayerIndex : Int              = 0,
    val startingPlayerIndex: Int             = 0,
    val roundNumber       : Int              = 1,
    val timerMode         : TimerMode        = TimerMode.OFF,
    val timerSeconds      : Int              = 180
)
