/*
 * Reports the list's first visible item to the view model as the current page, but only when no
 * scroll is in progress and the page differs.
 */
package com.lordador.app.reader

import androidx.compose.foundation.lazy.LazyListState

internal class PageSyncer(private val list: LazyListState, private val vm: ReaderViewModel) {
    fun run() {
        if (!list.isScrollInProgress && list.firstVisibleItemIndex != vm.open.value.page) {
            vm.goto(list.firstVisibleItemIndex)
        }
    }
}
