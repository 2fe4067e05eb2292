/*
 * Runs ONNX recognition on a bitmap and turns any throwable, errors included, into an empty
 * string.
 */
package com.lordador.app.reader

import android.graphics.Bitmap

internal suspend fun recognizeCropOnnx(bmp: Bitmap): String = try {
    OnnxOcr.recognize(bmp)
} catch (_: Throwable) { "" }
