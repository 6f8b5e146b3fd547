/*
 * Starts the app by setting the activity's whole content to the ClockScreen composable once the
 * activity is created.
 */
package com.jalvonex.clocktodo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.jalvonex.clocktodo.ui.ClockScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ClockScreen() }
    }
}
