/*
 * Binds one cell to the favourite-toggle callback as a no-argument action.
 */
package com.lordador.app.ehmeta

import com.lordador.app.core.BookCell

internal class ResultsAreaToggleFavAction(
    private val onToggleFav: (BookCell) -> Unit,
    private val cell: BookCell,
) : () -> Unit {
    override fun invoke() {
        onToggleFav(cell)
    }
}
