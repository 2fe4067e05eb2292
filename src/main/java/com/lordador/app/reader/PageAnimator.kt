/*
 * Animates the list to the page held in the open state, unless it already shows that page or a
 * scroll is in progress.
 */
package com.lordador.app.reader

import androidx.compose.foundation.lazy.LazyListState

internal class PageAnimator(private val open: ReaderOpenState, private val list: LazyListState) {
    suspend fun run() {
        if (open.page != list.firstVisibleItemIndex && !list.isScrollInProgress) list.animateScrollToItem(open.page)
    }
}
