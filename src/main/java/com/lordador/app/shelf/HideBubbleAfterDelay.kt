/*
 * Waits 900 ms, then hides the bubble only if no drag is still active.
 */
package com.lordador.app.shelf

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

private suspend fun hideBubbleAfterDelay(
    dragging: MutableState<Boolean>,
    bubbleVisible: MutableState<Boolean>
) {
    delay(900)
    if (!dragging.value) bubbleVisible.value = false
}
