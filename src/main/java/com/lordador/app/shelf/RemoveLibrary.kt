/*
 * Deletes a library natively and logs the action. It then resets a query that pointed at that
 * library and reloads the library list.
 */
package com.lordador.app.shelf

import android.util.Log

import com.lordador.app.core.NativeBridge

suspend fun removeLibrary(model: ShelfViewModel, id: Long) {
    Log.i("LordaDor", "user action: removeLibrary($id)")
    NativeBridge.removeLibrary(id)
    // 当前查询指向被删的库时，退回默认库
    if (model.query.value.libId == id) model.query.value = model.query.value.copy(libId = 0L, dirRel = "")
    model.refreshLibraries()
}
