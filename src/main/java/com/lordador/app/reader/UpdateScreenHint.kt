/*
 * Reports the box's maximum width and height constraints to the view model as a screen hint.
 */
package com.lordador.app.reader

import androidx.compose.foundation.layout.BoxWithConstraintsScope

internal fun updateScreenHint(vm: ReaderViewModel, boxScope: BoxWithConstraintsScope) {
    vm.setScreenHint(boxScope.constraints.maxWidth, boxScope.constraints.maxHeight)
}
