/*
 * Forwards a page decode request, with its byte cap, to the view model.
 */
package com.lordador.app.reader

internal suspend fun decodePage(model: ReaderViewModel, bookId: Long, raw: Int, half: Int, capBytes: Long) =
    model.decodePageItem(bookId, raw, half, capBytes)
