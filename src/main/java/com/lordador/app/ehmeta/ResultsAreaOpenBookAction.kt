/*
 * Binds one cell to the open-book callback, passing its id, its title and false.
 */
package com.lordador.app.ehmeta

import com.lordador.app.core.BookCell

internal class ResultsAreaOpenBookAction(
    private val onOpenBook: (Long, String, Boolean) -> Unit,
    private val cell: BookCell,
) : () -> Unit {
    override fun invoke() {
        onOpenBook(cell.id, cell.title, false)
    }
}
