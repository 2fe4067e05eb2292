package com.lordador.app.reader

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

/**
 * `onDispose` result for a scroll page item: hands the page's borrowed bitmap, if one was
 * decoded, back to the view model.
 */
class ScrollPageItemDisposable(
    private val vm: ReaderViewModel,
    private val raw: Int,
    private val decoded: State<ScrollDecoded?>
) : DisposableEffectResult {
    override fun dispose() {
        // State is read at dispose time, so the latest bitmap is handed back; null when nothing
        // was decoded.
        vm.unregisterBorrowed(raw, decoded.value?.bmp)
    }
}
