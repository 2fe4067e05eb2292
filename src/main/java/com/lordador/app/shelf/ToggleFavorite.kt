/*
 * Flips a book's favorite flag from the value held in the passed cell, then bumps queryVersion to
 * reload the shelf.
 */
package com.lordador.app.shelf

import com.lordador.app.core.BookCell
import com.lordador.app.core.NativeBridge

suspend fun toggleFavorite(model: ShelfViewModel, b: BookCell) {
    NativeBridge.setFavorite(b.id, !b.favorite)
    model.queryVersion.value++
}
