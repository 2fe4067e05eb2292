/*
 * Sends the box's maximum width and height constraints, in pixels, to the view model as a screen
 * hint.
 */
package com.lordador.app.reader

import androidx.compose.foundation.layout.BoxWithConstraintsScope

private class ScreenHintSetter(
    private val vm: ReaderViewModel,
    private val boxScope: BoxWithConstraintsScope,
) {
    fun run() {
        vm.setScreenHint(boxScope.constraints.maxWidth, boxScope.constraints.maxHeight)
    }
}
