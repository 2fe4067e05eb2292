package com.lordador.app.core

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/** Cover bitmaps already shown, by book id, so a cell that comes back draws at once. */
object CoverStore {
    private val map = ConcurrentHashMap<Long, Bitmap>()
    fun get(id: Long): Bitmap? = map[id]
    fun put(id: Long, bmp: Bitmap) { map[id] = bmp }
    fun remove(id: Long) { map.remove(id) }
    fun clear() = map.clear()
}
