/*
 * Saved by ordinal; an unknown stored value is read back as OFF.
 */
package com.example.mtglifecounter.data

enum class TimerMode { OFF, COUNTDOWN }
