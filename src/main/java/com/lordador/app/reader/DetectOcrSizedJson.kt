/*
 * Makes the same native detection call, but takes the width and height as explicit values instead
 * of from a bitmap.
 */
package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

internal suspend fun detectOcrSizedJson(px: IntArray, dw: Int, dh: Int): String =
    NativeBridge.ocrDetect(px, dw, dh)
