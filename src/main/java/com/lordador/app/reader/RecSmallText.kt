/*
 * Recognises a small crop given as pixels, width and height, and decodes the native bytes as UTF-8
 * text. The text is trimmed, and a null result becomes an empty string.
 */
package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

import kotlin.text.Charsets

internal suspend fun recSmallText(crop: Triple<IntArray, Int, Int>): String =
    NativeBridge.ocrRecSmall(crop.first, crop.second, crop.third)?.toString(Charsets.UTF_8)?.trim() ?: ""
