/*
 * Registers a library path through native code, then refreshes the library list and selects the
 * new library.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class AddLibraryTask(private val path: String, private val model: ShelfViewModel) {
    suspend fun run() {
        val libId = NativeBridge.addLibrary(path, true)
        // Ids of zero or less leave the model unchanged.
        if (libId > 0) {
            model.firstScanLibId = libId
            model.refreshLibraries()
            model.setLibrary(libId)
        }
    }
}
