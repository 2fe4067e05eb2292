/*
 * Gets a book's file name from the native bridge by cell id; copyBookName calls it on IO.
 */
package com.lordador.app.shelf

import com.lordador.app.core.BookCell
import com.lordador.app.core.NativeBridge

internal fun fetchBookName(cell: BookCell): String = NativeBridge.bookFileName(cell.id)
