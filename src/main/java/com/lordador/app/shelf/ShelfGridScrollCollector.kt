/*
 * Writes each scroll-in-progress value it receives straight into the shared flag, with no
 * filtering.
 */
package com.lordador.app.shelf

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ShelfGridScrollCollector(private val gridScrolling: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        gridScrolling.value = value
    }
}
