/*
 * Releases a borrowed page bitmap on dispose, passing the raw index and whatever bitmap the
 * decoded state holds at that moment, or null.
 */
package com.lordador.app.reader

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

internal class BorrowedBitmapRelease(
    private val model: ReaderViewModel,
    private val raw: Int,
    private val decoded: State<DecodedPage?>,
) : DisposableEffectResult {
    override fun dispose() {
        model.unregisterBorrowed(raw, decoded.value?.bmp)
    }
}
