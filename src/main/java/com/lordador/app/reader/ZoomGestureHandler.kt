/*
 * Pointer input handler that runs the zoom gesture for each gesture, holding the bitmap, page
 * layout settings and the shared scale and offset states so zoom and pan carry over from one
 * gesture to the next.
 */
package com.lordador.app.reader

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ZoomGestureHandler(
    private val bmpState: State<Bitmap?>,
    private val half: Int,
    private val rtl: Boolean,
    private val fit: Int,
    private val rotation: Int,
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // awaitEachGesture restarts the routine after all pointers lift.
        awaitEachGesture { zoomGesture(bmpState, half, rtl, fit, rotation, scale, offset) }
    }

}
