/*
 * Returns a new ShelfPagingSource for the fixed query on each call, because Paging cannot reuse an
 * invalidated source.
 */
package com.lordador.app.shelf

import androidx.paging.PagingSource
import com.lordador.app.core.BookCell

internal class BooksPagingSourceFactory(private val q: ShelfQuery) : () -> PagingSource<Long, BookCell> {
    override fun invoke(): PagingSource<Long, BookCell> = ShelfPagingSource(q)
}
