/*
 * Maps each tap to a page turn or a chrome toggle by splitting the view into thirds: along the
 * height when vertical, along the width otherwise. Horizontal taps move by step pages, with the
 * direction reversed for right-to-left. Vertical taps move one page.
 */
package com.lordador.app.reader

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapGestureHandler(
    private val vm: ReaderViewModel,
    private val vertical: Boolean,
    private val vh: Int,
    private val onToggleChrome: () -> Unit,
    private val vw: Int,
    private val rtl: Boolean,
    private val step: Int = 1,
) {
    /**
     * With vw 900 and step 1, a tap below x 300 goes back one page (forward if rtl), and a tap
     * above x 600 goes forward.
     */
    suspend fun PointerInputScope.invoke() {
        // Outer thirds turn the page, the middle third toggles the chrome.
        detectTapGestures(
            onTap = { o ->
                val s = vm.open.value; var page = s.page
                if (vertical) { val f = vh / 3f; if (o.y < f) vm.goto(--page) else if (o.y > 2 * f) vm.goto(++page) else { onToggleChrome() } }
                else { val f = vw / 3f; if (o.x < f) vm.goto(if (rtl) page + step else page - step) else if (o.x > 2 * f) vm.goto(if (rtl) page - step else page + step) else { onToggleChrome() } }
            },
        )
    }
}
