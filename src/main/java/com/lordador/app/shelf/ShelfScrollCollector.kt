/*
 * Takes grid position pairs of item index and offset and passes them to the view model.
 */
package com.lordador.app.shelf

import kotlinx.coroutines.flow.FlowCollector

internal class ShelfScrollCollector(private val vm: ShelfViewModel) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val idx = value.first
        val off = value.second
        // Positions that arrive before vm.scrollRestored() returns true are dropped.
        if (vm.scrollRestored()) vm.noteScroll(idx, off)
    }
}
