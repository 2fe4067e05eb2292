/*
 * Asks native code to refresh the directory rel within library libId.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class RefreshDirTask(private val libId: Long, private val rel: String) {
    suspend fun run() { NativeBridge.refreshDir(libId, rel) }
}
