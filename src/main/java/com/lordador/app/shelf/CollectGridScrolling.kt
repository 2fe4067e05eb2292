/*
 * Keeps a shared flag in step with whether the grid is scrolling for any reason, using
 * ShelfGridScrollCollector.
 */
package com.lordador.app.shelf

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

suspend fun collectGridScrolling(gridState: LazyGridState, gridScrolling: MutableState<Boolean>) {
    // snapshotFlow emits only when isScrollInProgress changes, so the collector sees each start
    // and stop once.
    snapshotFlow { gridState.isScrollInProgress }.collect(ShelfGridScrollCollector(gridScrolling))
}
