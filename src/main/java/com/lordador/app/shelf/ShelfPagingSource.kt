/*
 * Pages the books matching one ShelfQuery out of NativeBridge, with row offsets as keys. Each load
 * runs on the IO dispatcher. It fetches one slice with queryBooks and the matching total with
 * countBooks, then reports the rows before and after the slice so jumps and placeholders line up.
 */
package com.lordador.app.shelf

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.lordador.app.core.BookCell
import com.lordador.app.core.NativeBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The catalogue's books for one [ShelfQuery]: keys are offsets, the end of the range when prepending. */
class ShelfPagingSource(private val q: ShelfQuery) : PagingSource<Long, BookCell>() {
    override val jumpingSupported get() = true

    /** Reloads around the position last seen. */
    override fun getRefreshKey(state: PagingState<Long, BookCell>): Long? =
        state.anchorPosition?.let { (it - state.config.initialLoadSize / 2).coerceAtLeast(0).toLong() }

    override suspend fun load(params: LoadParams<Long>): LoadResult<Long, BookCell> = withContext(Dispatchers.IO) {
        val end = params.key ?: 0L
        // A prepend key marks the end of the wanted range, so the slice is walked back and clamped
        // at zero: key 20 with loadSize 30 gives start 0 and limit 20.
        val start = if (params is LoadParams.Prepend) (end - params.loadSize).coerceAtLeast(0) else end
        val limit = if (params is LoadParams.Prepend) (end - start).toInt() else params.loadSize
        val rows = NativeBridge.queryBooks(q.libId, q.search, q.sort.column, q.desc, q.dirRel, q.recursive, q.favOnly,
            q.readState, q.history, HISTORY_MAX, start.toInt(), limit)
        val total = NativeBridge.countBooks(q.libId, q.search, q.dirRel, q.recursive, q.favOnly, q.readState, q.history, HISTORY_MAX)
        // A page at offset 0 gets no previous key, and the next key is dropped once start plus
        // rows reaches the total.
        LoadResult.Page(rows, start.takeIf { it > 0 }, (start + rows.size).takeIf { it < total },
            start.toInt(), (total - start.toInt() - rows.size).coerceAtLeast(0))
    }
}
