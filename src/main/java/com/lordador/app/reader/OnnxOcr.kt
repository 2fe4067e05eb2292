package com.lordador.app.reader

import android.graphics.Bitmap
import com.lordador.app.stubs.EngineStandIns
import org.json.JSONObject

/** In-process OCR: text lines of a page and the text of a crop; its engine is the stand-in of stubs/. */
object OnnxOcr {
    data class Box(val x0: Float, val y0: Float, val x1: Float, val y1: Float)

    fun init(): Boolean = EngineStandIns.ocrInit()

    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    fun detect(bitmap: Bitmap): List<Box> {
        val a = JSONObject(EngineStandIns.detect(pixels(bitmap), bitmap.width, bitmap.height)).getJSONArray("boxes")
        return List(a.length()) { a.getJSONObject(it).let { o -> Box(o.getInt("x0").toFloat(), o.getInt("y0").toFloat(), o.getInt("x1").toFloat(), o.getInt("y1").toFloat()) } }
    }

    fun recognize(bitmap: Bitmap): String = EngineStandIns.recognize(pixels(bitmap), bitmap.width, bitmap.height)
}
