/*
 * Turns grid drag interactions into a boolean that is true from a drag start until that drag stops
 * or is cancelled.
 */
package com.lordador.app.shelf

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ShelfGridDragCollector(private val gridDragActive: MutableState<Boolean>) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        // Other interaction types, such as presses, leave the flag as it is.
        if (value is DragInteraction.Start) {
            gridDragActive.value = true
        } else if (value is DragInteraction.Stop || value is DragInteraction.Cancel) {
            gridDragActive.value = false
        }
    }
}
