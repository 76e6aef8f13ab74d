/*
 * Key for the setup screen, the root of the back stack; serializable and parcelable so it can be
 * saved.
 */
package com.example.mtglifecounter

import android.os.Parcelable
import androidx.navigation3.runtime.NavKey
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
object SetupRoute : NavKey, Parcelable
