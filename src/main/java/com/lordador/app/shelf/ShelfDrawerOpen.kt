/*
 * Suspends until the drawer has animated fully open, then returns.
 */
package com.lordador.app.shelf

import androidx.compose.material3.DrawerState

private suspend fun openShelfDrawer(drawer: DrawerState) {
    drawer.open()
}
