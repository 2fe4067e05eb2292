package com.lordador.app.reader

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset

/** The reader's modes: pages turned left-to-right or right-to-left, or one continuous strip. */
enum class ReaderMode(val label: String, val vertical: Boolean, val rtl: Boolean, val scroll: Boolean) {
    Ltr("左→右翻页", false, false, false), Rtl("右→左翻页", false, true, false),
    Vertical("纵向连续", true, false, true), Horizontal("横向连续", false, false, true),
}

/** The open book; [page] and [pageCount] count the reader's items (halves of wide pages when split). */
data class ReaderOpenState(
    val bookId: Long = 0L, val title: String = "", val page: Int = 0, val pageCount: Int = 0,
    val translateEnabled: Boolean = false, val translating: Boolean = false, val message: String = "",
)

/** A page bitmap decoded for one book and raw page. */
data class ScrollDecoded(val bookId: Long, val page: Int, val bmp: Bitmap)
data class DecodedPage(val bookId: Long, val page: Int, val bmp: Bitmap)

/**
 * Split reading: each wide page (wider than tall) becomes two items, the right half first when rtl.
 * half 0 is a whole page, 1 the half shown first, 2 the other.
 */
object SplitMode {
    /** Which raw pages of the open book are wide. */
    @Volatile var wide = BooleanArray(0)

    private var laidOut: Pair<BooleanArray, List<Int>>? = null

    /** The split layout, item -> raw * 3 + half, made once for each [wide]. */
    private fun items(split: Boolean): List<Int> {
        if (!split) return wide.indices.map { it * 3 }
        val w = wide
        return laidOut?.takeIf { it.first === w }?.second
            ?: w.indices.flatMap { if (w[it]) listOf(it * 3 + 1, it * 3 + 2) else listOf(it * 3) }.also { laidOut = w to it }
    }

    fun count(split: Boolean) = items(split).size
    fun rawOf(item: Int, split: Boolean): Int = if (!split) item else items(true).getOrElse(item) { it * 3 } / 3
    fun halfOf(item: Int, split: Boolean): Int = if (!split) 0 else items(true).getOrElse(item) { 0 } % 3
    fun itemOf(raw: Int, split: Boolean): Int = if (!split) raw else items(true).indexOfFirst { it / 3 == raw }.coerceAtLeast(0)

    /** x and width of the source rectangle of a half. */
    fun srcXWidth(half: Int, rtl: Boolean, w: Int): Pair<Int, Int> {
        if (half == 0) return 0 to w
        val right = (half == 1) == rtl
        return if (right) w / 2 to w - w / 2 else 0 to w / 2
    }

    fun effWidth(half: Int, rtl: Boolean, w: Int): Int = srcXWidth(half, rtl, w).second
}

/** The page's size on screen after rotation by [rotation] degrees. */
fun visualDims(w: Int, h: Int, rotation: Int): Pair<Int, Int> = if (rotation % 180 != 0) h to w else w to h

/** Scale of a page in a view: 0 fits the screen, 1 the width, 2 the height. */
fun fitScale(scaleMode: Int, rotation: Int, vw: Int, vh: Int, w: Int, h: Int): Float {
    val (pw, ph) = visualDims(w, h, rotation)
    if (pw <= 0 || ph <= 0) return 1f
    val sx = vw.toFloat() / pw; val sy = vh.toFloat() / ph
    return when (scaleMode) { 1 -> sx; 2 -> sy; else -> minOf(sx, sy) }
}

/** The pan of a page zoomed by [scale], kept so the page still covers the view where it is larger. */
fun clampPan(x: Float, y: Float, scale: Float, vw: Int, vh: Int, w: Int, h: Int, fit: Int, rotation: Int): Offset {
    val (pw, ph) = visualDims(w, h, rotation)
    val s = fitScale(fit, rotation, vw, vh, w, h) * scale
    val mx = ((pw * s - vw) / 2).coerceAtLeast(0f); val my = ((ph * s - vh) / 2).coerceAtLeast(0f)
    return Offset(x.coerceIn(-mx, mx), y.coerceIn(-my, my))
}

/** The reader's memory for decoded pages. */
object PageBudget {
    /** A quarter of the app's heap class. */
    fun budgetBytes(ctx: Context): Long =
        ((ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass.coerceAtLeast(64)) * 1024L * 1024L / 4

    /** The pages kept around [n] shown ones: one before and one after. */
    fun windowPages(n: Int) = n + 2
    fun perPageCap(budget: Long, pages: Int): Long = budget / pages.coerceAtLeast(1)
}
