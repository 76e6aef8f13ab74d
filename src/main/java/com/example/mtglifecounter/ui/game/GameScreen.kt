package com.example.mtglifecounter.ui.game

import androidx.compose.runtime.Composable
import com.example.mtglifecounter.viewmodel.GameViewModel

@Composable
fun GameScreen(viewModel: GameViewModel, onBackToSetup: () -> Unit) {
}
