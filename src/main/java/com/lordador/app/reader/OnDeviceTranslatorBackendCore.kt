/*
 * Sends a page bitmap as PNG to the configured HTTP backend for OCR, parses the returned boxes and
 * texts, filters them, and translates all surviving texts in one batch. Data goes bitmap → PNG
 * bytes → POST /ocr_page → JSON root → kept boxes with index-aligned source texts → repeat folding
 * → degenerate-text gate → localTranslate → BackendPage. Unreachable backend, error JSON or failed
 * translation yield null, while a page with no usable text yields a BackendPage with empty lists,
 * so callers can tell failure from an empty page.
 */
package com.lordador.app.reader

import android.graphics.Bitmap
import android.util.Log
import com.lordador.app.reader.OnDeviceTranslator.BackendPage
import com.lordador.app.reader.OnDeviceTranslator.Box
import com.lordador.app.reader.OnDeviceTranslator.backendUrl
import com.lordador.app.reader.OnDeviceTranslator.foldRepeats
import com.lordador.app.reader.OnDeviceTranslator.httpPost
import com.lordador.app.reader.OnDeviceTranslator.localTranslate
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// ── 服务端流水线（HTTP backend） ─────────────────────────

/**
 * 服务端流水线（HTTP backend）。成功返回 [BackendPage]；任何失败返回 null。
 */
internal suspend fun backendCore(page: Bitmap, fresh: Boolean): BackendPage? {
    val base = backendUrl()
    // An empty base URL stops here, before compression or any network work.
    if (base.isEmpty()) { Log.w("OnDeviceTr", "backend_url 未配置：请在 设置 → 翻译 → 后端地址 填写服务机 IP:8787"); return null }
    val t0 = System.nanoTime()
    // Compression runs on the IO dispatcher; the 2 MiB buffer is only an initial capacity and
    // grows if needed, and the quality argument does not matter for lossless PNG.
    val png = withContext(Dispatchers.IO) {
        ByteArrayOutputStream(2 * 1024 * 1024).use { bos ->
            page.compress(Bitmap.CompressFormat.PNG, 100, bos); bos.toByteArray()
        }
    }
    // fresh 重跑时追加 ?fresh=1。
    val resp = withContext(Dispatchers.IO) { httpPost("$base/ocr_page${if (fresh) "?fresh=1" else ""}", png, "image/png", 300_000) }
    if (resp == null) { Log.w("OnDeviceTr", "backend 不可达或 HTTP 失败: $base"); return null }
    val root = runCatching { JSONObject(String(resp, Charsets.UTF_8)) }.getOrNull()
    // A body that does not parse as a JSON object, or carries an "error" key, counts as failure;
    // only the first 160 characters are logged.
    if (root == null || root.has("error")) { Log.w("OnDeviceTr", "backend 错误: ${String(resp, Charsets.UTF_8).take(160)}"); return null }

    val boxes = root.optJSONArray("boxes") ?: JSONArray()
    val texts = root.optJSONArray("texts")
    val kept = ArrayList<Box>(boxes.length())
    val srcTexts = ArrayList<String>(boxes.length())
    // label==0 的块整条抛弃。
    for (i in 0 until boxes.length()) {
        val o = boxes.getJSONObject(i)
        // A missing label defaults to 2, so boxes without one are kept.
        if (o.optInt("label", 2) == 0) continue
        kept.add(Box(
            o.getDouble("x0").toFloat(), o.getDouble("y0").toFloat(),
            o.getDouble("x1").toFloat(), o.getDouble("y1").toFloat(),
            o.optBoolean("vertical"), o.optDouble("score").toFloat(), o.optInt("label", 2), o.optBoolean("bubble")))
        // texts is read by the backend index i, so a missing array or entry becomes "", and kept
        // and srcTexts stay the same length and order.
        srcTexts.add(texts?.optString(i).orEmpty().trim())
    }
    if (kept.isEmpty()) {
        Log.i("OnDeviceTr", "backend: 0 文本块 (${root.optString("timings")})")
        return BackendPage(emptyList(), emptyList(), emptyList(),
            root.optString("pipeline", "bt-mac"), root.optString("timings"))
    }
    // 折叠复读文本 + 逐块日志。
    for (i in kept.indices) {
        val b = kept[i]; val raw = srcTexts[i]
        val (s, folded) = foldRepeats(raw)
        if (folded > 0) Log.i("OnDeviceTr", "repeat x$folded folded: '${raw.take(20)}…'")
        Log.i("OnDeviceTr", "block[%.0f,%d %dx%d s=%.2f] vertical=%b -> '%s'".format(b.x0, b.y0.toInt(),
            (b.x1 - b.x0).toInt(), (b.y1 - b.y0).toInt(), b.score, b.vertical, s))
        srcTexts[i] = s   // 用折叠后文本
    }

    // 质量闸门：丢弃退化块（≥2 个 U+FFFD，或 ≥8 字且在本页出现 ≥2 次），原块原位保留，src 置空即跳过。
    val counts = srcTexts.filter { it.isNotBlank() }.groupingBy { it }.eachCount()
    for (i in srcTexts.indices) {
        val s = srcTexts[i]
        if (s.isNotBlank() && (s.count { it == '\uFFFD' } >= 2 || (s.length >= 8 && (counts[s] ?: 0) >= 2))) {
            Log.i("OnDeviceTr", "drop degenerate block(${s.length}): '${s.take(30)}…'")
            // Blanking instead of removing keeps srcTexts aligned with kept and with the
            // translation list.
            srcTexts[i] = ""
        }
    }
    val keptTexts = srcTexts.count { it.isNotEmpty() }
    if (keptTexts == 0) {
        Log.i("OnDeviceTr", "backend: OCR 无有效文本（全部退化）")
        return BackendPage(emptyList(), emptyList(), emptyList(),
            root.optString("pipeline", "bt-mac"), root.optString("timings"))
    }

    // 整页一次翻译。
    val t1 = System.nanoTime()
    // The full list, blanks included, is sent in one call, so results line up with kept by index.
    val tgt: List<String>? = withContext(Dispatchers.IO) { localTranslate(srcTexts, true) }
    val llmMs = (System.nanoTime() - t1) / 1e6
    if (tgt == null) { Log.w("OnDeviceTr", "backend 翻译失败"); return null }
    val totalMs = (System.nanoTime() - t0) / 1e6
    // cached=true ⇒ 服务端缓存命中。
    val timings = ("backend llm=%.0fms ".format(llmMs) + root.optString("timings")).trim() +
        (if (root.optBoolean("cached")) " srv-cached" else "")
    Log.i("OnDeviceTr", "page done in %.0f ms (%s)".format(totalMs, timings))
    Log.i("OnDeviceTr", "src: ${srcTexts.joinToString(" | ")}")
    Log.i("OnDeviceTr", "dst: ${tgt.joinToString(" | ")}")
    return BackendPage(kept, srcTexts, tgt,
        root.optString("pipeline", "bt-mac"), timings)
}
