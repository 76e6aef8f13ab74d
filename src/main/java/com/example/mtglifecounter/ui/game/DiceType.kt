/*
 * Lists three fixed kinds of random roll as an enum: W6, W20 and COIN.
 */
package com.example.mtglifecounter.ui.game

enum class DiceType { W6, W20, COIN }
