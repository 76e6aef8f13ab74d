/*
 * Defines each selectable player theme with a display label, an accent colour, an optional border
 * drawable and a pool of background drawables. SettingsRepository saves themes by ordinal, so
 * adding, removing or moving an entry changes what stored values mean. RANDOM has no border and no
 * backgrounds, so callers must handle a null borderRes and an empty list.
 */
package com.example.mtglifecounter.data

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import com.example.mtglifecounter.R

/**
 * backgrounds holds drawable resource ids without a DrawableRes annotation. The pools differ in
 * size (nine for red, green and black, six for white and colorless, five for blue), so pick an
 * index within the chosen theme's own list.
 */
enum class ThemeScheme(
    val label: String,
    val color: Color,
    @DrawableRes val borderRes: Int?,
    val backgrounds: List<Int>
) {
    RED("Feuer (Rot)", Color(0xFFD32F2F), R.drawable.border_red, listOf(
        R.drawable.bg_red_desert, R.drawable.bg_red_mountain, R.drawable.bg_red_ruin,
        R.drawable.bg_red_storm, R.drawable.bg_red_volcano, R.drawable.bg_red_dragon,
        R.drawable.bg_red_demon, R.drawable.bg_red_battle, R.drawable.bg_red_lava
    )),
    GREEN("Wald (Grün)", Color(0xFF388E3C), R.drawable.border_green, listOf(
        R.drawable.bg_green_forest, R.drawable.bg_green_jungle, R.drawable.bg_green_monolith,
        R.drawable.bg_green_swamp, R.drawable.bg_green_tree, R.drawable.bg_green_ruins,
        R.drawable.bg_green_beast, R.drawable.bg_green_druid, R.drawable.bg_green_serpent
    )),
    BLACK("Sumpf (Schwarz)", Color(0xFF512DA8), R.drawable.border_black, listOf(
        R.drawable.bg_black_abyss, R.drawable.bg_black_castle, R.drawable.bg_black_catacomb,
        R.drawable.bg_black_cemetery, R.drawable.bg_black_swamp, R.drawable.bg_black_army,
        R.drawable.bg_black_swamp2, R.drawable.bg_black_death, R.drawable.bg_black_plague
    )),
    WHITE("Ebene (Weiß)", Color(0xFFFBC02D), R.drawable.border_white, listOf(
        R.drawable.bg_plains, R.drawable.bg_white_plains, R.drawable.bg_white_siege,
        R.drawable.bg_white_war, R.drawable.bg_white_graveyard, R.drawable.bg_white_sunburst
    )),
    BLUE("Insel (Blau)", Color(0xFF1976D2), R.drawable.border_blue, listOf(
        R.drawable.bg_island, R.drawable.bg_blue_leviathan, R.drawable.bg_blue_arcane,
        R.drawable.bg_blue_ice, R.drawable.bg_blue_rift
    )),
    COLORLESS("Artefakte (Farblos)", Color(0xFF757575), R.drawable.border_colorless, listOf(
        R.drawable.bg_void, R.drawable.bg_arcane, R.drawable.bg_colorless_eldrazi,
        R.drawable.bg_colorless_golem, R.drawable.bg_colorless_void, R.drawable.bg_colorless_crystal
    )),
    /**
     * RANDOM is both the default for every player and the fallback for unknown stored ordinals.
     */
    RANDOM("Zufall", Color.White, null, emptyList())
}
