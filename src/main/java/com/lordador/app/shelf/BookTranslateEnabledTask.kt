/*
 * Asks native code whether translation is enabled for one book.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class BookTranslateEnabledTask(private val bookId: Long) {
    suspend fun run(): Boolean = NativeBridge.getBookTranslateEnabled(bookId)
}
