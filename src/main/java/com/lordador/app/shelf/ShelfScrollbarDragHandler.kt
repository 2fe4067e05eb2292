/*
 * Draws a narrow draggable scrollbar beside a lazy grid and scrolls the grid to follow finger
 * drags. When idle, the thumb position comes from the grid's first visible index. During a drag it
 * follows dragFrac, which the handler sets from the finger's y. Each drag event turns that
 * fraction into a target index held in two places: dragTarget for the bubble label, and pending,
 * which a LaunchedEffect collects to call scrollToItem. The bubble appears when a drag starts and
 * is hidden after a delay once dragging stops.
 */
package com.lordador.app.shelf

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlin.math.roundToInt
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

/**
 * Holds the composable's state objects so the gesture callbacks can read and write them. total and
 * thumbFrac are plain values fixed when the handler is built.
 */
private class ShelfScrollbarDragHandler(private val onDraggingChange: (Boolean) -> Unit, private val dragging: MutableState<Boolean>, private val bubbleVisible: MutableState<Boolean>, private val stripH: MutableFloatState, private val thumbFrac: Float, private val minThumbPx: Float, private val dragFrac: MutableFloatState, private val total: Int, private val pending: MutableStateFlow<Int?>, private val visibleCount: State<Int?>, private val dragTarget: MutableIntState, private val scope: CoroutineScope) : PointerInputEventHandler {
    /**
     * Start, move and end each recompute the target, so the grid keeps pace with the finger.
     * Cancel pushes no target; it clears dragging and hides the bubble after 900 ms unless a new
     * drag has begun.
     */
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
        // The target is pushed on every move, not just at the end, so the grid scrolls live under
        // the finger.
        val f = shelfScrollbarFracForY(stripH, thumbFrac, minThumbPx, change.position.y)
        shelfScrollbarSetDragFrac(dragFrac, f)
        shelfScrollbarPushTarget(total, pending, dragFrac, visibleCount, dragTarget)
    }
}

private fun shelfScrollbarIsDragging(dragging: MutableState<Boolean>) = dragging.value

private fun shelfScrollbarSetDragging(dragging: MutableState<Boolean>, v: Boolean) { dragging.value = v }

private fun shelfScrollbarSetBubbleVisible(bubbleVisible: MutableState<Boolean>, v: Boolean) { bubbleVisible.value = v }

private fun shelfScrollbarSetDragFrac(dragFrac: MutableFloatState, v: Float) { dragFrac.floatValue = v }

/**
 * Waits in 30 ms steps until no drag is active, then waits 1.2 s more, and hides the bubble only
 * if no new drag started during that time.
 */
private suspend fun shelfScrollbarSettleBubble(dragging: MutableState<Boolean>, bubbleVisible: MutableState<Boolean>) { while (shelfScrollbarIsDragging(dragging)) delay(30); delay(1200); if (!shelfScrollbarIsDragging(dragging)) shelfScrollbarSetBubbleVisible(bubbleVisible, false) }

/** The drag fraction (0 top, 1 bottom) for a finger at [y], with the thumb's centre under the finger. */
internal fun shelfScrollbarFracForY(stripH: MutableFloatState, thumbFrac: Float, minThumbPx: Float, y: Float): Float {
    // The thumb's height is its share of the strip but never below minThumbPx. ShelfScrollbar
    // draws the thumb with the same formula, so the touch mapping and the drawn thumb agree.
    val thumb = maxOf(stripH.floatValue * thumbFrac, minThumbPx)
    val span = stripH.floatValue - thumb
    // Subtracting half the thumb keeps the thumb centred on the finger. Example: with a 1000 px
    // strip, thumbFrac 0.1 and a smaller minimum, the thumb is 100 and span is 900, so y = 550
    // gives (550 − 50) / 900 ≈ 0.56. If the thumb fills the strip, span is 0 and the result is 0.
    return if (span <= 0f) 0f else ((y - thumb / 2) / span).coerceIn(0f, 1f)
}

/** Turns the drag fraction into the first item to show, for the bubble and the grid. */
internal fun shelfScrollbarPushTarget(total: Int, pending: MutableStateFlow<Int?>, dragFrac: MutableFloatState, visibleCount: State<Int?>, dragTarget: MutableIntState) {
    // With no items there is nothing to scroll to, so neither state is changed.
    if (total <= 0) return
    // The last reachable first item is total minus one screenful. A missing visible count counts
    // as 1, and a negative range is clamped to 0. Example: 100 items, 10 visible and fraction 0.5
    // give round(0.5 × 90) = 45.
    val t = (dragFrac.floatValue * (total - (visibleCount.value ?: 1)).coerceAtLeast(0)).roundToInt()
    // As a StateFlow, pending emits only when the index actually changes, so repeated moves onto
    // the same item start no new scroll.
    dragTarget.intValue = t; pending.value = t
}

/** The grid's drag scrollbar, with a bubble that shows the position while dragging; brighter while the grid moves. */
@Composable
internal fun ShelfScrollbar(grid: LazyGridState, total: Int, modifier: Modifier, active: Boolean) {
    // With no items, neither the strip nor the bubble is drawn.
    if (total <= 0) return
    val dragging = remember { mutableStateOf(false) }
    val bubble = remember { mutableStateOf(false) }
    val stripH = remember { mutableFloatStateOf(0f) }
    val dragFrac = remember { mutableFloatStateOf(0f) }
    val dragTarget = remember { mutableIntStateOf(0) }
    val pending = remember { MutableStateFlow<Int?>(null) }
    // This is null while the grid has laid out no items, and every use of it falls back to 1.
    val visible = remember(grid) { derivedStateOf { grid.layoutInfo.visibleItemsInfo.size.takeIf { it > 0 } } }
    // The thumb's share of the strip matches the share of items on screen, kept between 5% and
    // 100%. Example: 10 of 200 items gives 0.05.
    val thumbFrac = ((visible.value ?: 1).toFloat() / total).coerceIn(0.05f, 1f)
    val density = LocalDensity.current
    val minThumbPx = with(density) { 32.dp.toPx() }
    val scope = rememberCoroutineScope()
    // collectLatest cancels a scroll still in progress when a newer target arrives, so fast drags
    // land on the latest index.
    LaunchedEffect(grid) { pending.filterNotNull().collectLatest { grid.scrollToItem(it) } }
    // While idle, the position comes from the grid itself. The divisor is at least 1, so a list
    // that fits on one screen gives no division by zero.
    val frac = if (dragging.value) dragFrac.floatValue
        else (grid.firstVisibleItemIndex.toFloat() / (total - (visible.value ?: 1)).coerceAtLeast(1)).coerceIn(0f, 1f)
    val thumbPx = maxOf(stripH.floatValue * thumbFrac, minThumbPx)
    // The thumb travels over the strip height minus its own height, the same span that
    // shelfScrollbarFracForY uses.
    val y = ((stripH.floatValue - thumbPx) * frac).roundToInt()
    Box(modifier.width(24.dp).fillMaxHeight().onSizeChanged { stripH.floatValue = it.height.toFloat() }
        .pointerInput(total, thumbFrac, ShelfScrollbarDragHandler({}, dragging, bubble, stripH, thumbFrac, minThumbPx, dragFrac, total, pending, visible, dragTarget, scope))) {
        Box(Modifier.align(Alignment.TopEnd).offset { IntOffset(0, y) }.padding(end = 4.dp).width(6.dp).height(with(density) { thumbPx.toDp() })
            .background(MaterialTheme.colorScheme.primary.copy(alpha = if (dragging.value || active) 0.9f else 0.5f), RoundedCornerShape(3.dp)))
    }
    // The label is 1-based, so target 45 of 100 shows "46 / 100". It sits at the thumb's height,
    // shifted 40 dp to the left.
    if (bubble.value) Text("${dragTarget.intValue + 1} / $total", modifier.offset { IntOffset(-with(density) { 40.dp.roundToPx() }, y) }
        .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 4.dp))
}
