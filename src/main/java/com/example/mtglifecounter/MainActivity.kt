/*
 * Entry activity: on creation it sets its Compose content to MainNavigation inside
 * MTGLifeCounterTheme, so every screen gets the app theme.
 */
package com.example.mtglifecounter

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.mtglifecounter.theme.MTGLifeCounterTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MTGLifeCounterTheme { MainNavigation() } }
    }
}
