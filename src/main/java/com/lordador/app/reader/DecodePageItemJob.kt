package com.lordador.app.reader

import android.graphics.Bitmap

/**
 * Decodes a single page item for the scroll reader through [ReaderViewModel.decodePageItem].
 */
internal suspend fun decodePageItemJob(
    model: ReaderViewModel,
    bookId: Long,
    raw: Int,
    half: Int,
    cap: Long
): Bitmap? {
    // Forwards all arguments unchanged; a null result passes straight through.
    return model.decodePageItem(bookId, raw, half, cap)
}
