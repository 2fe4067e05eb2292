package com.lordador.app.reader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordador.app.core.CsSettings
import com.lordador.app.core.NativeBridge
import com.lordador.app.shelf.setBookTranslate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/** The open book: its page, the decoded pages held against the memory budget, bookmarks and translations. */
class ReaderViewModel : ViewModel() {
    private val state = MutableStateFlow(ReaderOpenState())
    val open: StateFlow<ReaderOpenState> = state
    val bookmarks = MutableStateFlow<List<Int>>(emptyList())
    var split = CsSettings.get("reader_split", "0") == "1"
        private set
    private var hintW = 1080
    private var hintH = 1920
    private var budget = 256L shl 20
    private val borrowed = ConcurrentHashMap<Int, Long>()
    private val dims = ConcurrentHashMap<Int, Pair<Int, Int>>()
    private val translated = ConcurrentHashMap<Int, Bitmap>()
    private var dimsJob: Job? = null
    private var translateJob: Job? = null
    private val raw get() = SplitMode.rawOf(state.value.page, split)

    fun openBook(bookId: Long, title: String, forceTranslate: Boolean) {
        closeBook()
        val n = NativeBridge.bookCount(bookId)
        SplitMode.wide = BooleanArray(n)
        val at = NativeBridge.bookProgress(bookId).coerceIn(0, (n - 1).coerceAtLeast(0))
        if (forceTranslate) viewModelScope.launch(Dispatchers.IO) { setBookTranslate(bookId, true, n, at) }
        val tr = forceTranslate || NativeBridge.getBookTranslateEnabled(bookId)
        state.value = ReaderOpenState(bookId, title, at, n, tr)
        bookmarks.value = NativeBridge.bookmarks(bookId)
        viewModelScope.launch(Dispatchers.IO) { NativeBridge.setProgress(bookId, at) }
        // Page sizes, read once, size the slots before a page decodes and tell which pages split.
        dimsJob = viewModelScope.launch(Dispatchers.IO) {
            val wide = BooleanArray(n)
            for (i in 0 until n) {
                val b = readPageBytes(bookId, i)
                val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(b, 0, b.size, o)
                if (o.outWidth > 0 && o.outHeight > 0) { dims[i] = o.outWidth to o.outHeight; wide[i] = o.outWidth > o.outHeight }
            }
            relayout { SplitMode.wide = wide }
        }
        if (tr) translateShown()
    }

    /** Changes the page layout while keeping the raw page shown. */
    private fun relayout(change: () -> Unit) {
        val r = raw; change()
        state.value = state.value.copy(page = SplitMode.itemOf(r, split), pageCount = SplitMode.count(split))
    }

    fun setSplit(on: Boolean) {
        CsSettings.set("reader_split", if (on) "1" else "0"); CsSettings.save()
        relayout { split = on }
    }

    fun closeBook() {
        dimsJob?.cancel(); translateJob?.cancel()
        state.value = ReaderOpenState()
        borrowed.clear(); dims.clear(); translated.clear()
    }

    /** Shows [page] (clamped to the book) and saves it as the book's progress. */
    fun goto(page: Int) {
        val s = state.value
        if (s.pageCount == 0) return
        val p = page.coerceIn(0, s.pageCount - 1)
        state.value = s.copy(page = p)
        val r = raw
        viewModelScope.launch(Dispatchers.IO) { NativeBridge.setProgress(s.bookId, r) }
        if (s.translateEnabled) translateShown()
    }

    fun setScreenHint(w: Int, h: Int) { if (w > 0 && h > 0) { hintW = w; hintH = h } }
    fun updateBudget(bytes: Long) { budget = bytes }

    /** The page's bitmap, sampled down to the screen and under [capBytes]; null when it doesn't decode. */
    suspend fun decodePageItem(bookId: Long, raw: Int, half: Int, capBytes: Long): Bitmap? = withContext(Dispatchers.IO) {
        val b = readPageBytes(bookId, raw)
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(b, 0, b.size, o)
        if (o.outWidth <= 0 || o.outHeight <= 0) return@withContext null
        dims[raw] = o.outWidth to o.outHeight
        val w = if (half == 0) o.outWidth else o.outWidth / 2
        var s = 1
        while (w / (s * 2) >= hintW && o.outHeight / (s * 2) >= hintH || o.outWidth.toLong() / s * (o.outHeight / s) * 4 > capBytes) s *= 2
        BitmapFactory.decodeByteArray(b, 0, b.size, BitmapFactory.Options().apply { inSampleSize = s })
    }

    /** Waits (2 s at most) while the held bitmaps pass the budget, unless [raw] is next to the shown page. */
    suspend fun awaitAdmission(raw: Int) {
        var waited = 0
        while (borrowed.values.sum() > budget && abs(raw - this.raw) > 1 && waited < 2000) { delay(20); waited += 20 }
    }

    fun onItemDecoded(raw: Int, bmp: Bitmap) { borrowed[raw] = bmp.allocationByteCount.toLong() }
    fun unregisterBorrowed(raw: Int, bmp: Bitmap?) { if (bmp != null) borrowed.remove(raw) }
    fun pageDimsOf(raw: Int): Pair<Int, Int>? = dims[raw]
    fun translatedAt(raw: Int): Bitmap? = translated[raw]

    fun addBookmark() = bookmarkChange { NativeBridge.addBookmark(it, raw) }
    fun deleteBookmark(page: Int) = bookmarkChange { NativeBridge.deleteBookmark(it, page) }
    fun openBookmark(page: Int) = goto(SplitMode.itemOf(page, split))
    private fun bookmarkChange(block: (Long) -> Unit) {
        val id = state.value.bookId
        block(id); bookmarks.value = NativeBridge.bookmarks(id)
    }

    /** Translates the shown page (from the archive unless [fresh]), painted in place of the page; a painted page turns the display on. */
    fun translatePage(fresh: Boolean) {
        val s = state.value; val r = raw
        if (s.bookId == 0L) return
        translateJob?.cancel()
        state.value = s.copy(translating = true, message = "")
        translateJob = viewModelScope.launch(Dispatchers.IO) {
            val res = OnDeviceTranslator.translatePage(s.bookId, r, fresh)
            ensureActive() // cancelled meanwhile (translation off, another page, the book closed): nothing is kept
            res.bitmap?.let { translated[r] = it }
            state.value = state.value.let { it.copy(translating = false, message = res.message, translateEnabled = it.translateEnabled || res.bitmap != null) }
        }
    }

    private fun translateShown() { if (translated[raw] == null) translatePage(false) }

    /** The book's translation on or off; off stops its background queue and shows the original pages. */
    fun setTranslate(on: Boolean) {
        val s = state.value
        viewModelScope.launch(Dispatchers.IO) { setBookTranslate(s.bookId, on, SplitMode.wide.size, raw) }
        state.value = s.copy(translateEnabled = on)
        if (on) translateShown() else { translateJob?.cancel(); translated.clear(); state.value = state.value.copy(translating = false) }
    }
}
