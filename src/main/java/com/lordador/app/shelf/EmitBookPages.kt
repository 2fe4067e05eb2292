/*
 * Turns a shelf query into a paged stream of book cells and emits it into the calling flow, which
 * keeps emitting until cancelled.
 */
package com.lordador.app.shelf

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.lordador.app.core.BookCell

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** 按当前查询生成书籍分页流并转发给收集者。 */
suspend fun FlowCollector<PagingData<BookCell>>.emitBookPages(query: ShelfQuery) {
    // The first load is 240 items, then pages of 120. Placeholders fill unloaded slots, and a jump
    // of more than 240 items starts a fresh load.
    Pager(
        PagingConfig(pageSize = 120, prefetchDistance = 48, enablePlaceholders = true,
            initialLoadSize = 240, maxSize = 2048, jumpThreshold = 240),
        pagingSourceFactory = BooksPagingSourceFactory(query),
    ).flow.let { f -> emitAll(f) }
}
