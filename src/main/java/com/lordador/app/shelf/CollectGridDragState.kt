/*
 * Feeds the grid's interaction stream into ShelfGridDragCollector, which keeps the shared drag
 * flag up to date.
 */
package com.lordador.app.shelf

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

suspend fun collectGridDragState(gridState: LazyGridState, gridDragActive: MutableState<Boolean>) {
    // The collect call does not return while the flow is active, so this runs until the calling
    // coroutine is cancelled.
    gridState.interactionSource.interactions.collect(ShelfGridDragCollector(gridDragActive))
}
