/*
 * Passes the page pixels and the bitmap's width and height to native detection and returns its
 * JSON output.
 */
package com.lordador.app.reader

import android.graphics.Bitmap

import com.lordador.app.core.NativeBridge

internal suspend fun detectCtbdJson(px: IntArray, page: Bitmap): String =
    NativeBridge.ocrDetectCtbd(px, page.width, page.height)
