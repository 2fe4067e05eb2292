/*
 * Once the pager is idle, sets the open page to pager page times step when they differ.
 */
package com.lordador.app.reader

import androidx.compose.foundation.pager.PagerState

internal fun syncPagerToOpenPage(pager: PagerState, step: Int, vm: ReaderViewModel) {
    if (!pager.isScrollInProgress) {
        val desired = pager.currentPage * step
        if (desired != vm.open.value.page) vm.goto(desired)
    }
}
