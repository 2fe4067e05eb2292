/*
 * Hosts the Compose UI in a Material theme and surface, and gives AppRoot a callback that opens
 * the system page granting this app all-files access.
 */
package com.lordador.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import com.lordador.app.ui.AppRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface {
                    // The package: URI aims the settings screen at this app, not at the list of
                    // all apps.
                    AppRoot(onOpenAllFilesAccess = {
                        startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:$packageName")))
                    })
                }
            }
        }
    }
}
