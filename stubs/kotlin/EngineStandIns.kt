// STAND-IN: replaces the device and engine natives behind NativeBridge (the QNN/CTBD/VL/ONNX OCR engines and
// the local llama GGUF runtime), which can't run here. OCR hands on to Debian's tesseract; the "model"
// answers with the same text transform as the server stand-ins in stubs/servers.py.
package com.lordador.app.stubs

import android.graphics.Bitmap
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object EngineStandIns {
    @Volatile var llmPath: String? = null
    @Volatile var llmThreads = 0

    /** The OCR engine is there when tesseract runs. */
    fun ocrInit(): Boolean = runCatching { ProcessBuilder("tesseract", "--version").start().waitFor() == 0 }.getOrDefault(false)

    /** A device (QNN) engine starts when its staged asset folder is there and the OCR engine runs. */
    fun qnnInit(dir: String): Boolean = File(dir).isDirectory && ocrInit()

    private fun tesseract(px: IntArray, w: Int, h: Int, vararg args: String): String {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val p = ProcessBuilder("tesseract", png.path, "-", "-l", "jpn+eng", *args).redirectError(ProcessBuilder.Redirect.DISCARD)
                .apply { environment()["OMP_THREAD_LIMIT"] = "1" }.start()
            return p.inputStream.use { String(it.readBytes()) }.also { p.waitFor() }
        } finally { png.delete() }
    }

    /** Text lines of the image as `{"boxes":[{x0,y0,x1,y1,text}]}`, from tesseract's TSV line level. */
    fun detect(px: IntArray, w: Int, h: Int): String {
        val lines = LinkedHashMap<String, Pair<IntArray, StringBuilder>>()
        tesseract(px, w, h, "tsv").lines().drop(1).map { it.split('\t') }.filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }.forEach { c ->
            val (l, t, cw, ch) = c.subList(6, 10).map { it.toInt() }
            val e = lines.getOrPut(c.subList(2, 5).joinToString()) { intArrayOf(l, t, l + cw, t + ch) to StringBuilder() }
            e.first[0] = minOf(e.first[0], l); e.first[1] = minOf(e.first[1], t); e.first[2] = maxOf(e.first[2], l + cw); e.first[3] = maxOf(e.first[3], t + ch)
            e.second.append(c[11])
        }
        val boxes = JSONArray()
        lines.values.forEach { (b, s) -> boxes.put(JSONObject().put("x0", b[0]).put("y0", b[1]).put("x1", b[2]).put("y1", b[3]).put("text", s.toString())) }
        return JSONObject().put("boxes", boxes).toString()
    }

    fun recognize(px: IntArray, w: Int, h: Int): String = tesseract(px, w, h, "--psm", "6").lines().joinToString("") { it.trim() }

    /** A GGUF file is known by its magic. */
    fun llmLoad(path: String, threads: Int): Boolean {
        val ok = runCatching { File(path).inputStream().use { String(it.readNBytes(4)) == "GGUF" } }.getOrDefault(false)
        if (ok) { llmPath = path; llmThreads = threads }
        return ok
    }

    /** The "translation" of each numbered or plain line: the same transform as the servers' (译: + the text). */
    fun chat(user: String): String = user.lines().joinToString("\n") { translateLine(it) }

    fun translateLine(s: String): String = Regex("^(\\d+\\.\\s*)?(.*)$").find(s)!!.let { m -> m.groupValues[1] + "译: " + m.groupValues[2] }
}
