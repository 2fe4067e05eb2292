/*
 * Runs native OCR detection on the pixels, using the detection bitmap for the width and height,
 * and returns JSON text.
 */
package com.lordador.app.reader

import android.graphics.Bitmap

import com.lordador.app.core.NativeBridge

internal suspend fun detectOcrJson(px: IntArray, detBmp: Bitmap): String =
    NativeBridge.ocrDetect(px, detBmp.width, detBmp.height)
