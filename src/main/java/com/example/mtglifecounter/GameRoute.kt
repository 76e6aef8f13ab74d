/*
 * Key that marks the game screen on the back stack; serializable and parcelable so it can be
 * saved.
 */
package com.example.mtglifecounter

import android.os.Parcelable
import androidx.navigation3.runtime.NavKey
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
object GameRoute : NavKey, Parcelable
