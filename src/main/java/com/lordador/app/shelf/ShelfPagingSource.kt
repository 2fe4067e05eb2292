package com.lordador.app.shelf

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.lordador.app.core.BookCell
import com.lordador.app.core.NativeBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The catalogue's books for one [ShelfQuery], keyed by offset. */
class ShelfPagingSource(private val q: ShelfQuery) : PagingSource<Long, BookCell>() {
    override fun getRefreshKey(state: PagingState<Long, BookCell>): Long? = null

    override suspend fun load(params: LoadParams<Long>): LoadResult<Long, BookCell> = withContext(Dispatchers.IO) {
        val off = params.key ?: 0L
        val rows = NativeBridge.queryBooks(q.libId, q.search, q.sort.column, q.desc, q.dirRel, q.recursive, q.favOnly,
            q.readState, q.history, HISTORY_MAX, off.toInt(), params.loadSize)
        LoadResult.Page(rows, if (off == 0L) null else (off - params.loadSize).coerceAtLeast(0), if (rows.size < params.loadSize) null else off + rows.size)
    }
}
