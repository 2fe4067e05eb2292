/*
 * Draws one grid cell by index as a cover cell. It passes fixed false, null and false arguments,
 * plus three actions, each closing over the cell and one callback.
 */
package com.lordador.app.ehmeta

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lordador.app.core.BookCell
import com.lordador.app.shelf.CoverCell

class ResultsAreaItemContent(
    private val items: List<BookCell>,
    private val onOpenBook: Function3<Long, String, Boolean, Unit>,
    private val onLongPress: Function1<BookCell, Unit>,
    private val onToggleFav: Function1<BookCell, Unit>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val cell = items[index]
        // Each action is remembered per callback and cell, so recomposition keeps the same
        // instance until either changes.
        CoverCell(
            cell,
            false,
            null,
            false,
            remember(onOpenBook, cell) { ResultsAreaOpenBookAction(onOpenBook, cell) },
            remember(onLongPress, cell) { ResultsAreaLongPressAction(onLongPress, cell) },
            remember(onToggleFav, cell) { ResultsAreaToggleFavAction(onToggleFav, cell) },
        )
    }
}
