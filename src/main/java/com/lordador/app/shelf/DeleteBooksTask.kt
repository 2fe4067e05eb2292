/*
 * Deletes each book id in native code one by one, then increments queryVersion and refreshes the
 * libraries.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class DeleteBooksTask(private val ids: List<Long>, private val model: ShelfViewModel) {
    suspend fun run() { ids.forEach { NativeBridge.deleteBook(it) }; model.queryVersion.value++; model.refreshLibraries() }
}
