/*
 * Picks each seat's display rotation, 0 or 180 degrees, from the player count.
 */
package com.example.mtglifecounter.data

fun computeRotation(playerIndex: Int, playerCount: Int): Float = when (playerCount) {
    2 -> if (playerIndex == 0) 0f else 180f
    3 -> if (playerIndex == 1) 180f else 0f
    4 -> when (playerIndex) { 0 -> 0f; 1 -> 180f; 2 -> 180f; else -> 0f }
    // Five and six players share a layout: only indices 1 to 3 flip.
    5 -> when (playerIndex) { 0 -> 0f; 1, 2, 3 -> 180f; else -> 0f }
    6 -> when (playerIndex) { 0 -> 0f; 1, 2, 3 -> 180f; else -> 0f }
    else -> 0f
}
