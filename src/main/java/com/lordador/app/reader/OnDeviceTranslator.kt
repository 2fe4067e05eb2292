/*
 * Turns a page image into a translated copy. translatePage hashes the page bytes and reuses the
 * archived text blocks for that hash; otherwise translateFresh gets blocks from the backend engine
 * or the on-device OCR, translates and archives them, and paint draws each translation over its
 * block. initEngines picks the on-device engine by setting at most one of the vl, npu, ort and ctd
 * flags; translateFresh starts it on first use, and unloadOcr clears the flags. localTranslate is
 * the text-only path, sending sources to the sidecar, the local model or a chat-completions
 * endpoint.
 */
package com.lordador.app.reader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.lordador.app.core.CsSettings
import com.lordador.app.core.NativeBridge
import com.lordador.app.util.AppContextHolder
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

/**
 * Page translation: text blocks from the backend or the on-device OCR, their translation by the
 * configured engine, the text archive, and the translated text painted over a copy of the page.
 */
object OnDeviceTranslator {
    data class Box(val x0: Float, val y0: Float, val x1: Float, val y1: Float, val vertical: Boolean, val score: Float, val label: Int, val bubble: Boolean)
    /**
     * translateFresh reads src[i] and dst[i] for each box index, so the three lists line up by
     * index.
     */
    data class BackendPage(val boxes: List<Box>, val src: List<String>, val dst: List<String>, val pipeline: String, val timings: String)
    /** A translated page (null when the page stays as it was) and what to tell the reader. */
    class PageResult(val bitmap: Bitmap?, val message: String)

    /**
     * Read from worker threads; initEngines leaves at most one of the four set.
     */
    @Volatile var vl = false
    @Volatile var npu = false
    @Volatile var ort = false
    @Volatile private var ctd = false

    fun normalizedBackend(s: String): String {
        val t = s.trim().trimEnd('/')
        return if (t.isEmpty() || t.contains("://")) t else "http://$t"
    }

    fun backendUrl(): String = normalizedBackend(CsSettings.get("backend_url", ""))

    /** The body of a 2xx answer, else null. */
    fun httpPost(url: String, body: ByteArray, contentType: String, timeoutMs: Int): ByteArray? = runCatching {
        val c = URL(url).openConnection() as HttpURLConnection
        // The connect timeout is capped at 5 seconds while reads get the whole budget, e.g. 120000
        // gives connect 5000 and read 120000.
        c.connectTimeout = minOf(timeoutMs, 5000); c.readTimeout = timeoutMs; c.doOutput = true
        c.setRequestProperty("Content-Type", contentType)
        c.outputStream.use { it.write(body) }
        // A non-2xx status gives null, and so does any exception, which runCatching turns into
        // null.
        if (c.responseCode / 100 != 2) null else c.inputStream.use { it.readBytes() }
    }.getOrNull()

    /** Folds a run of 3 or more repeats of the same text (2 characters or more) into one; the folds made. */
    fun foldRepeats(s: String): Pair<String, Int> {
        var n = 0
        // The lazy group takes the shortest repeating unit, so "abababab" becomes "ab" with one
        // fold, while "abab" stays as it is because it has only two copies.
        val out = Regex("(.{2,}?)\\1{2,}").replace(s) { n++; it.groupValues[1] }
        return out to n
    }

    private fun postJson(url: String, o: JSONObject): JSONObject {
        val r = httpPost(url, o.toString().toByteArray(), "application/json", 120_000) ?: throw IOException("请求失败: $url")
        // A 2xx body that holds an error key also fails, with that key's message.
        return JSONObject(String(r)).also { if (it.has("error")) throw IOException(it.optString("error")) }
    }

    /**
     * Translates [src] with the configured engine (sidecar, local model, else the chat-completions API),
     * the glossary with each request; one result per source, blank sources staying blank. Throws on failure.
     */
    suspend fun localTranslate(src: List<String>, aligned: Boolean = true): List<String> {
        // Only non-blank sources are sent; idx keeps their positions so the results can be put
        // back.
        val idx = src.indices.filter { src[it].isNotBlank() }
        // When every source is blank, the result is one empty string per source, whatever aligned
        // says.
        if (idx.isEmpty()) return src.map { "" }
        val texts = idx.map { src[it] }
        val glossary = loadGlossary()
        val from = CsSettings.get("src_lang", "ja"); val to = CsSettings.get("tgt_lang", "zh")
        val out: List<String> = when (CsSettings.get("translate_engine", "sidecar")) {
            "sidecar" -> postJson(CsSettings.get("sidecar_url", "").trimEnd('/') + "/translate", JSONObject().put("texts", JSONArray(texts))
                .put("source", from).put("target", to).put("glossary", glossary)).getJSONArray("texts").let { a -> List(a.length()) { a.getString(it) } }
            else -> {
                val system = "将以下编号的 $from 文本逐行翻译成 $to，保持编号。" + if (glossary.isNotEmpty()) "\n术语表：\n$glossary" else ""
                // Newlines inside a source become spaces so that each source takes exactly one
                // numbered line, which the parse below needs.
                val user = texts.mapIndexed { i, t -> "${i + 1}. ${t.replace('\n', ' ')}" }.joinToString("\n")
                val answer = if (CsSettings.get("translate_engine", "") == "local") {
                    if (!NativeBridge.llmLocalLoaded()) throw IOException("本地模型未加载")
                    NativeBridge.llmLocalChat(system, user, 1024, 0.7f, 0.8f, 20)
                } else {
                    val o = JSONObject().put("model", CsSettings.get("llm_model", "")).put("messages", JSONArray()
                        .put(JSONObject().put("role", "system").put("content", system)).put(JSONObject().put("role", "user").put("content", user)))
                    val url = CsSettings.get("llm_url", "")
                    val c = URL(url).openConnection() as HttpURLConnection
                    c.connectTimeout = 5000; c.readTimeout = 120_000; c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json")
                    // The Bearer header is sent only when a key is set.
                    CsSettings.get("llm_key", "").takeIf { it.isNotEmpty() }?.let { c.setRequestProperty("Authorization", "Bearer $it") }
                    c.outputStream.use { it.write(o.toString().toByteArray()) }
                    if (c.responseCode / 100 != 2) throw IOException("LLM HTTP ${c.responseCode}")
                    JSONObject(c.inputStream.use { String(it.readBytes()) }).getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content")
                }
                // Keeps only lines of the form "N. text", keyed by N; a later line with the same
                // number replaces an earlier one.
                val lines = answer.lines().mapNotNull { Regex("^\\s*(\\d+)\\.\\s*(.*)$").find(it) }.associate { it.groupValues[1].toInt() to it.groupValues[2].trim() }
                texts.indices.map { lines[it + 1] ?: throw IOException("译文缺少第 ${it + 1} 行") }
            }
        }
        val res = MutableList(src.size) { "" }
        // Scatters the results back, e.g. src ["a", "", "b"] gives idx [0, 2], and out ["A", "B"]
        // gives ["A", "", "B"]; a short reply leaves the rest empty.
        idx.forEachIndexed { k, i -> res[i] = out.getOrElse(k) { "" } }
        // Unaligned output drops every empty entry, including sources whose translation came back
        // empty.
        return if (aligned) res else res.filter { it.isNotEmpty() }
    }

    /** The text of one region of the page, by the small-text recogniser. */
    suspend fun recRegion(page: Bitmap, r: RectF): String {
        // Clamps the region into the page with at least one pixel each way, e.g. left -5 and right
        // 50 on a 100-wide page give x 0 and w 50, and left 120 gives x 99 and w 1.
        val x = r.left.toInt().coerceIn(0, page.width - 1); val y = r.top.toInt().coerceIn(0, page.height - 1)
        val w = (r.right.toInt() - x).coerceIn(1, page.width - x); val h = (r.bottom.toInt() - y).coerceIn(1, page.height - y)
        val px = IntArray(w * h).also { page.getPixels(it, 0, w, x, y, w, h) }
        return recSmallText(Triple(px, w, h))
    }

    /** Where the QNN assets are staged (the host's part): the files dir's `qnn` folder when it is there. */
    fun stageQnnAssets(): String? = File(AppContextHolder.app.filesDir, "qnn").takeIf { it.isDirectory }?.path

    /** Initialises the on-device OCR, the first engine that starts: vl, npu, ort, then ctd; its name, or "" for none. */
    fun initEngines(): String {
        val qnn = stageQnnAssets()
        // Each engine is tried only when the ones before it failed. npu needs both the OCR and the
        // ctbd parts, and && skips the ctbd init when the OCR init fails.
        vl = qnn != null && initQnnVl("$qnn/vl")
        npu = !vl && qnn != null && initOcrQnn("$qnn/ocr", AppContextHolder.app.filesDir.path) && initCtbdQnn("$qnn/ctbd")
        ort = !vl && !npu && initOnnxOcrOrt()
        ctd = !vl && !npu && !ort && initOcr(File(AppContextHolder.app.filesDir, "ocr").path, false)
        return when { vl -> "vl"; npu -> "npu"; ort -> "ort"; ctd -> "ctd"; else -> "" }
    }

    /**
     * Only resets the flags, so the next on-device translateFresh runs initEngines again.
     */
    fun unloadOcr() { vl = false; npu = false; ort = false; ctd = false }

    /**
     * Lower-case hex SHA-1 of the raw page bytes, used as the text archive's key.
     */
    private fun hash(b: ByteArray) = MessageDigest.getInstance("SHA-1").digest(b).joinToString("") { "%02x".format(it) }

    /** Translates page [raw] of a book: from the archive when the page's hash is there and not [fresh]. */
    suspend fun translatePage(bookId: Long, raw: Int, fresh: Boolean): PageResult {
        val bytes = readPageBytes(bookId, raw)
        // Makes a mutable ARGB_8888 copy, because paint draws on it through a Canvas, which needs
        // a mutable bitmap.
        val page = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.copy(Bitmap.Config.ARGB_8888, true)
            ?: return PageResult(null, "页面无法解码")
        val hash = hash(bytes)
        val saved = if (fresh) null else NativeBridge.textArchive(bookId, raw, hash)
        // Archived entries may be JSON objects or their string form, as saved at the end of
        // translateFresh; both become JSONObject.
        val blocks: List<JSONObject> = if (saved != null) JSONArray(saved).let { a -> List(a.length()) { a.get(it).let { e -> e as? JSONObject ?: JSONObject(e.toString()) } } }
        else runCatching { translateFresh(bookId, raw, hash, page, fresh) }.getOrElse { return PageResult(null, "翻译失败：${it.message}") }
            ?: return PageResult(null, "翻译失败：后端不可达或返回错误")
        // With no text blocks the bitmap is null, so the reader keeps the page as it was.
        if (blocks.isEmpty()) return PageResult(null, "本页没有检测到文字")
        paint(page, blocks)
        return PageResult(page, "")
    }

    private suspend fun translateFresh(bookId: Long, raw: Int, hash: String, page: Bitmap, fresh: Boolean): List<JSONObject>? {
        val engine = CsSettings.get("translate_engine", "sidecar")
        if (engine == "backend") {
            val bp = backendCore(page, fresh) ?: return null
            val arr = JSONArray()
            // Only boxes with recognised text become blocks, and the archive is written only when
            // there is at least one.
            bp.boxes.indices.filter { bp.src[it].isNotEmpty() }.forEach { i -> val b = bp.boxes[i]
                arr.put(JSONObject().put("x0", b.x0).put("y0", b.y0).put("x1", b.x1).put("y1", b.y1).put("src", bp.src[i]).put("dst", bp.dst[i])) }
            if (arr.length() > 0) saveBackendArchive(bookId, raw, hash, bp, arr)
            return List(arr.length()) { arr.getJSONObject(it) }
        }
        // Starts the on-device OCR on first use; when no engine starts, the throw reaches
        // translatePage's runCatching and shows as a failure message.
        if (!vl && !npu && !ort && !ctd && initEngines().isEmpty()) throw IOException("离线 OCR 未初始化")
        val boxes: List<RectF>; val src: List<String>
        if (ort) {
            val found = detectPageBoxes(page)
            boxes = found.map { RectF(it.x0, it.y0, it.x1, it.y1) }
            src = boxes.map { r -> recognizeCropOnnx(Bitmap.createBitmap(page, r.left.toInt(), r.top.toInt(), r.width().toInt().coerceAtLeast(1), r.height().toInt().coerceAtLeast(1))) }
        } else {
            val px = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
            // The vision-language engine reads the page's text blocks itself; the others detect, then recognise each block.
            val a = JSONObject(if (vl) vlPageOcrJson(px, intArrayOf(page.width), intArrayOf(page.height), intArrayOf(1024))
                else if (npu) detectCtbdJson(px, page) else detectOcrJson(px, page)).optJSONArray("boxes") ?: JSONArray()
            boxes = List(a.length()) { a.getJSONObject(it).let { o -> RectF(o.getDouble("x0").toFloat(), o.getDouble("y0").toFloat(), o.getDouble("x1").toFloat(), o.getDouble("y1").toFloat()) } }
            // The vision-language result carries its text per box; the other engines recognise
            // each box into a fresh builder.
            src = if (vl) List(a.length()) { a.getJSONObject(it).optString("text") }
                else boxes.map { r -> StringBuilder().also { sb -> recognizeBandRegions(listOf(r), page, sb, Ref.IntRef()) }.toString() }
        }
        val keep = src.indices.filter { src[it].isNotBlank() }
        if (keep.isEmpty()) return emptyList()
        // Repeated runs are folded before translation, while the block keeps the unfolded source;
        // dst[k] lines up with keep[k].
        val dst = localTranslateSources(ArrayList(keep.map { foldRepeats(src[it]).first }))
        val blocks = keep.mapIndexed { k, i -> boxes[i].let { r -> JSONObject().put("x0", r.left).put("y0", r.top).put("x1", r.right).put("y1", r.bottom).put("src", src[i]).put("dst", dst[k]) } }
        // The engine name and each block's JSON string are archived; translatePage parses these
        // strings back on a later hit.
        saveTranslatedPageArchive(bookId, raw, hash, Ref.ObjectRef<String>().apply { element = engine },
            Ref.ObjectRef<List<String>>().apply { element = blocks.map { it.toString() } })
        return blocks
    }

    /** Paints each block's translation over it, on the block's own background colour. */
    private fun paint(page: Bitmap, blocks: List<JSONObject>) {
        val c = Canvas(page)
        for (o in blocks) {
            val r = RectF(o.getDouble("x0").toFloat(), o.getDouble("y0").toFloat(), o.getDouble("x1").toFloat(), o.getDouble("y1").toFloat())
            // A block with no translation is left untouched; continue works here because ifEmpty
            // is inline.
            val dst = o.optString("dst").ifEmpty { continue }
            val edge = ArrayList<Int>()
            val l = r.left.toInt().coerceIn(0, page.width - 1); val t = r.top.toInt().coerceIn(0, page.height - 1)
            // Clamps to an inclusive pixel box inside the page, e.g. right 500 on a 400-wide page
            // gives rr 399.
            val rr = r.right.toInt().coerceIn(l + 1, page.width) - 1; val b = r.bottom.toInt().coerceIn(t + 1, page.height) - 1
            for (x in l..rr) { edge += page.getPixel(x, t); edge += page.getPixel(x, b) }
            // Samples the box's border: the top and bottom rows, then the left and right columns.
            for (y in t..b) { edge += page.getPixel(l, y); edge += page.getPixel(rr, y) }
            val sorted = edge.sortedWith(RgbOrderComparator)
            // The fill colour is the middle border pixel after sorting by RgbOrderComparator, made
            // opaque.
            val bg = sorted[sorted.size / 2] or 0xFF000000.toInt()
            // A channel sum above half of 765 means a light fill and black text; otherwise the
            // text is white.
            val light = Color.red(bg) + Color.green(bg) + Color.blue(bg) > 382
            c.drawRect(r, Paint().apply { color = bg })
            val tp = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { color = if (light) Color.BLACK else Color.WHITE }
            // Starts at the box height capped at 64 and shrinks by 0.85 until the wrapped text
            // fits or the size falls to 6 or below, e.g. a 40-high box tries 40, 34, 28.9.
            var size = r.height().coerceAtMost(64f)
            var layout: StaticLayout
            do {
                tp.textSize = size
                layout = StaticLayout.Builder.obtain(dst, 0, dst.length, tp, r.width().toInt().coerceAtLeast(1)).setAlignment(Layout.Alignment.ALIGN_CENTER).build()
                size *= 0.85f
            } while (layout.height > r.height() && size > 6f)
            // Centres the text vertically; text taller than the box starts at its top.
            c.save(); c.translate(r.left, r.top + (r.height() - layout.height).coerceAtLeast(0f) / 2); layout.draw(c); c.restore()
        }
    }
}
