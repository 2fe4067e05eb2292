/*
 * Handles pinch-zoom and pan on a page image by writing the shared scale and offset states. Each
 * gesture loops over pointer events until every pointer lifts. Zoom and pan apply only while two
 * or more pointers are down or the page is already zoomed in. Single-finger moves at normal scale
 * stay unconsumed for other handlers. The pan is clamped against the bitmap's height and its
 * effective width from SplitMode, taking fit and rotation into account.
 */
package com.lordador.app.reader

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ScrollPageGestureHandler(
    private val bmpState: State<Bitmap?>,
    private val half: Int,
    private val rtl: Boolean,
    private val fit: Int,
    private val rotation: Int,
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
) {
    suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // With requireUnconsumed false, a gesture still starts after another handler has
            // consumed the down event.
            awaitFirstDown(requireUnconsumed = false)
            do {
                val ev = awaitPointerEvent()
                val down = ev.changes.count { it.pressed }
                if (down > 1 || scale.floatValue > 1f) {
                    val zoom = ev.calculateZoom(); val pan = ev.calculatePan()
                    // Scale stays within 1 to 6, so a scale of 4 with a zoom of 2 gives 6, not 8.
                    val newScale = (scale.floatValue * zoom).coerceIn(1f, 6f)
                    // Back at 1x, the pan resets so that the page is not shifted.
                    if (newScale == 1f) offset.value = Offset.Zero else {
                        val bmp = bmpState.value
                        // With no bitmap yet, the offset is left as it is, but the scale still
                        // updates.
                        if (bmp != null) {
                            val eh = SplitMode.effWidth(half, rtl, bmp.width)
                            offset.value = clampPan(offset.value.x + pan.x, offset.value.y + pan.y, newScale, size.width, size.height, eh, bmp.height, fit, rotation)
                        }
                    }
                    // Consuming the changes stops other handlers from acting on these events while
                    // zooming or panning.
                    scale.floatValue = newScale; ev.changes.forEach { it.consume() }
                }
            } while (ev.changes.any { it.pressed })
        }
    }
}
