/*
 * Binds one cell to the long-press callback as a no-argument action.
 */
package com.lordador.app.ehmeta

import com.lordador.app.core.BookCell

internal class ResultsAreaLongPressAction(
    private val onLongPress: (BookCell) -> Unit,
    private val cell: BookCell,
) : () -> Unit {
    override fun invoke() {
        onLongPress(cell)
    }
}
