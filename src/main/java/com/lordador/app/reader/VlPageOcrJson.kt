/*
 * Sends the flattened pixels with the ws, hs and caps arrays to native VL page OCR and returns the
 * JSON result.
 */
package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

internal suspend fun vlPageOcrJson(
    flat: IntArray,
    ws: IntArray,
    hs: IntArray,
    caps: IntArray,
): String = NativeBridge.ocrVlPage(flat, ws, hs, caps)
