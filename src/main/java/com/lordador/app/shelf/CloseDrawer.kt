/*
 * Suspends until the drawer has finished closing.
 */
package com.lordador.app.shelf

import androidx.compose.material3.DrawerState

suspend fun closeDrawer(drawer: DrawerState) {
    drawer.close()
}
