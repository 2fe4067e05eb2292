/*
 * Adapts a span function over cells into the index-based form a lazy grid expects. The span scope
 * passes through unchanged, and the index is resolved against the list.
 */
package com.lordador.app.ehmeta

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.lordador.app.core.BookCell

class ResultsAreaItemSpan(
    private val span: Function2<LazyGridItemSpanScope, BookCell, GridItemSpan>,
    private val items: List<BookCell>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
