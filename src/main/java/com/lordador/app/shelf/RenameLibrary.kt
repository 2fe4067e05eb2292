/*
 * Renames a library natively, then reloads libraries so the new name is shown.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

suspend fun renameLibrary(model: ShelfViewModel, id: Long, name: String) {
    NativeBridge.renameLibrary(id, name)
    model.refreshLibraries()
}
