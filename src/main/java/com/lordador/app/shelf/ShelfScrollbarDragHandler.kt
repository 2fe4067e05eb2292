package com.lordador.app.shelf

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

private class ShelfScrollbarDragHandler(private val onDraggingChange: (Boolean) -> Unit, private val dragging: MutableState<Boolean>, private val bubbleVisible: MutableState<Boolean>, private val stripH: MutableFloatState, private val thumbFrac: Float, private val minThumbPx: Float, private val dragFrac: MutableFloatState, private val total: Int, private val pending: MutableStateFlow<Int?>, private val visibleCount: State<Int?>, private val dragTarget: MutableIntState, private val scope: CoroutineScope) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectDragGestures(
        onDragStart = {
            shelfScrollbarSetDragging(dragging, true); shelfScrollbarSetBubbleVisible(bubbleVisible, true)
            onDraggingChange(true); shelfScrollbarSetDragFrac(dragFrac, shelfScrollbarFracForY(stripH, thumbFrac, minThumbPx, it.y))
            shelfScrollbarPushTarget(total, pending, dragFrac, visibleCount, dragTarget)
        },
        onDragEnd = {
            shelfScrollbarSetDragging(dragging, false); onDraggingChange(false)
            shelfScrollbarPushTarget(total, pending, dragFrac, visibleCount, dragTarget)
            scope.launch { shelfScrollbarSettleBubble(dragging, bubbleVisible) }
        },
        onDragCancel = {
            shelfScrollbarSetDragging(dragging, false); onDraggingChange(false)
            scope.launch { delay(900); if (!shelfScrollbarIsDragging(dragging)) shelfScrollbarSetBubbleVisible(bubbleVisible, false) }
        }
    ) { change, _ ->
        change.consume()
        val f = shelfScrollbarFracForY(stripH, thumbFrac, minThumbPx, change.position.y)
        shelfScrollbarSetDragFrac(dragFrac, f)
        shelfScrollbarPushTarget(total, pending, dragFrac, visibleCount, dragTarget)
    }
}

private fun shelfScrollbarIsDragging(dragging: MutableState<Boolean>) = dragging.value

private fun shelfScrollbarSetDragging(dragging: MutableState<Boolean>, v: Boolean) { dragging.value = v }

private fun shelfScrollbarSetBubbleVisible(bubbleVisible: MutableState<Boolean>, v: Boolean) { bubbleVisible.value = v }

private fun shelfScrollbarSetDragFrac(dragFrac: MutableFloatState, v: Float) { dragFrac.floatValue = v }

private suspend fun shelfScrollbarSettleBubble(dragging: MutableState<Boolean>, bubbleVisible: MutableState<Boolean>) { while (shelfScrollbarIsDragging(dragging)) delay(30); delay(1200); if (!shelfScrollbarIsDragging(dragging)) shelfScrollbarSetBubbleVisible(bubbleVisible, false) }
