/*
 * Runs one pinch-zoom and pan gesture: after the first touch it loops over pointer events until
 * every pointer lifts, scaling and panning while two or more fingers are down or the page is
 * already zoomed, and consuming those events so other handlers skip them.
 */
package com.lordador.app.reader

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.zoomGesture(
    bmpState: State<Bitmap?>,
    half: Int,
    rtl: Boolean,
    fit: Int,
    rotation: Int,
    scale: MutableFloatState,
    offset: MutableState<Offset>,
) {
    awaitFirstDown(requireUnconsumed = false)
    var ev = awaitPointerEvent()
    while (true) {
        val active = ev.changes.count { it.pressed }
        // A single finger on an unzoomed page is left unconsumed for other handlers.
        if (active > 1 || scale.floatValue > 1f) {
            val zoom = ev.calculateZoom()
            val pan = ev.calculatePan()
            // Scale stays within 1 to 6; for example 4 times a pinch of 2 gives 8, clamped to 6.
            val ns = (scale.floatValue * zoom).coerceIn(1f, 6f)
            if (ns != 1f) {
                bmpState.value?.let {
                    val ex = offset.value
                    val nx = ex.x + pan.x
                    val ny = ex.y + pan.y
                    val w = SplitMode.effWidth(half, rtl, it.width)
                    val h = it.height
                    offset.value = clampPan(nx, ny, ns, size.width, size.height, w, h, fit, rotation)
                }
            } else {
                // Returning to scale 1 clears any pan.
                offset.value = Offset.Zero
            }
            scale.floatValue = ns
            ev.changes.forEach { it.consume() }
        }
        if (ev.changes.none { it.pressed }) break
        ev = awaitPointerEvent()
    }
}
