/*
 * Behaves the same as closeShelfDrawer and suspends while the drawer closes.
 */
package com.lordador.app.shelf

import androidx.compose.material3.DrawerState

private suspend fun closeShelfDrawer2(drawer: DrawerState) {
    drawer.close()
}
