package com.lordador.app.reader

import androidx.compose.foundation.pager.PagerState

/** Scrolls the pager to the open page unless it is already there or a scroll is in progress. */
internal suspend fun scrollPagerToOpenPage(open: ReaderOpenState, step: Int, pager: PagerState) {
    // Integer division, so open page 7 with step 2 targets pager page 3.
    val target = open.page / step
    if (target != pager.currentPage && !pager.isScrollInProgress) pager.animateScrollToPage(target)
}
