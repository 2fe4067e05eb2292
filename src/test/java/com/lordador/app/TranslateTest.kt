/*
 * Checks page and book translation against the StandIns servers, whose /stats counters show how
 * many OCR, chat and translate calls each step made. open() points every engine setting at that
 * server and draws three pages with ImageMagick's convert: two with Japanese lines, one blank. It
 * then scans them as book p and waits for ReaderViewModel to report three pages. translate picks a
 * button from the 译 menu, and done waits for translating to end. Results are read from
 * translatedAt, the text_archive table and pixels of the window.
 */
package com.lordador.app

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.lordador.app.reader.OnDeviceTranslator
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.lordador.app.core.CsSettings
import com.lordador.app.core.NativeBridge
import com.lordador.app.reader.BookTranslateJob
import com.lordador.app.reader.ReaderViewModel
import com.lordador.app.shelf.AddLibraryTask
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TranslateTest {
    @get:Rule val app = AppRule()
    @get:Rule val srv = StandIns()
    private val r get() = app.compose
    /**
     * Looked up from the activity's ViewModel store, so each read returns the activity's current
     * instance.
     */
    private val vm get() = ViewModelProvider(r.activity)[ReaderViewModel::class.java]

    /** Pages 1 and 2 hold two printed lines of Japanese, page 3 is blank. */
    private fun page(f: File, vararg lines: String) = ProcessBuilder(listOf("convert", "-size", "420x240", "xc:white", "-font",
        "/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf", "-pointsize", "36", "-fill", "black") +
        lines.flatMapIndexed { i, l -> listOf("-annotate", "+20+${70 + 90 * i}", l) } + f.path).start().waitFor()

    private fun open(engine: String) {
        // The settings go in before the book opens, so the reader starts with these engines and
        // addresses.
        CsSettings.set("translate_engine", engine); CsSettings.set("backend_url", srv.url); CsSettings.set("sidecar_url", srv.url)
        CsSettings.set("llm_url", "${srv.url}/v1/chat/completions")
        val d = Files.createTempDirectory("tr").toFile(); val p = File(d, "p").apply { mkdirs() }
        // Lines are drawn at y = 70 and 160 (70 + 90·i) at pointsize 36; page 3 gets none.
        page(File(p, "1.png"), "おはようございます", "今日は特別な日です"); page(File(p, "2.png"), "先輩です", "ありがとう"); page(File(p, "3.png"))
        runBlocking { AddLibraryTask(d.path, app.shelf).run() }
        r.until { NativeBridge.scanProgress()[0] == 0L && runCatching { r.onNodeWithText("p").performClick() }.isSuccess }
        r.until { vm.open.value.pageCount == 3 }
    }

    /**
     * A substring match, because the menu's label changes, e.g. to 译✓ once a book is translated.
     */
    private fun translate(button: String = "仅本页") { r.onNodeWithText("译", substring = true).performClick(); r.onNodeWithText(button).performClick() }
    /**
     * Allows up to 20 s of real time.
     */
    private fun done() = r.until(20_000) { !vm.open.value.translating }

    @Test fun backendPagePaintsAndTheArchiveIsReused() {
        open("backend"); translate(); done()
        val b = vm.translatedAt(0)!!
        // One page costs one OCR call and one chat call.
        assertEquals(listOf(1, 1), listOf(srv.stats().getInt("ocr_page"), srv.stats().getInt("chat")))
        assertEquals("", vm.open.value.message)
        // The first block, white with black glyphs before, is repainted with the translation.
        val orig = NativeBridge.readPage(vm.open.value.bookId, 0).let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Row 55 lies inside the first drawn line (baseline 70, size 36); some pixel in x 20..339
        // must differ from the original page.
        assert((20 until 340).any { x -> b.getPixel(x, 55) != orig.getPixel(x, 55) })
        r.onNodeWithContentDescription("返回").performClick(); r.until { runCatching { r.onNodeWithText("p").performClick() }.isSuccess }
        r.until { vm.open.value.pageCount == 3 }; translate(); done()
        // Reopening and translating again reuses the stored archive: no new OCR call.
        assertEquals(1, srv.stats().getInt("ocr_page"))
        translate("重译当前页"); done()
        // 重译当前页 forces a fresh run, adding one OCR call.
        assertEquals(2, srv.stats().getInt("ocr_page"))
    }

    @Test fun onDeviceEnginesTranslateThroughSidecarAndLocalModel() {
        open("sidecar"); translate(); done()
        // The sidecar engine goes through the server's translate endpoint exactly once.
        assertEquals(1, srv.stats().getInt("translate")); vm.translatedAt(0)!!
        CsSettings.set("translate_engine", "local")
        NativeBridge.llmLocalLoad(File.createTempFile("model", ".gguf").apply { writeText("GGUF") }.path, 2, 4096)
        translate("重译当前页"); done()
        // The local model run added no translate or chat call to the server's counts.
        assertEquals(listOf(1, 0), listOf(srv.stats().getInt("translate"), srv.stats().getInt("chat")))
        assertEquals("", vm.open.value.message)
    }

    @Test fun bookTranslationRunsInTheBackgroundAndStops() {
        open("backend"); translate("整本翻译")
        // Waits until one book is archived and at least two pages went through OCR, showing the
        // queue works in the background.
        r.until(30_000) { NativeBridge.textArchiveBooks() == 1 && srv.stats().getInt("ocr_page") >= 2 }
        r.onNodeWithText("译✓").performClick(); r.onNodeWithText("关闭本册翻译（停止后台队列）").performClick()
        // Turning the book's translation off clears the job's bookId to 0.
        r.until { BookTranslateJob.state.value.bookId == 0L }
        assertNull(vm.translatedAt(0))
        Thread.sleep(2000) // the page in flight ends uncounted
        // Once the page in flight ends, the job state equals a default State().
        assertEquals(BookTranslateJob.State(), BookTranslateJob.state.value)
    }

    /** Rows of page [n]'s middle, below the reader's top bar. */
    private fun band(n: Int = 1): List<Int> {
        val p = r.onNodeWithContentDescription("第 $n 页").fetchSemanticsNode().boundsInWindow
        val b = r.shot()
        // Reads the full shot width over half the page's height, starting 30% down from the page's
        // top.
        return IntArray(b.width * (p.height / 2).toInt()).also { b.getPixels(it, 0, b.width, 0, (p.top + p.height * 0.3f).toInt(), b.width, (p.height / 2).toInt()) }.toList()
    }

    @Test fun onePageShowsInTheContinuousViewAndTheBookQueueResumesOnOpening() {
        open("backend"); val id = vm.open.value.bookId
        r.onNodeWithContentDescription("阅读设置").performClick(); r.onNodeWithText("纵向连续").performClick(); r.onNodeWithText("完成").performClick()
        // All three pages must be laid out in the continuous view before bands are taken.
        r.until { (1..3).all { runCatching { r.onNodeWithContentDescription("第 $it 页").assertExists() }.isSuccess } }
        val original = band(); val second = band(2)
        // The first page's band changes once its translation is painted.
        translate(); done(); r.until { band() != original }
        // Split on, the second item shows page 1's translated half; split off, it shows page 2 again.
        r.onNodeWithContentDescription("阅读设置").performClick(); r.onNodeWithText("宽页拆分").performClick()
        r.onNodeWithText("宽页拆分").performClick(); r.onNodeWithText("完成").performClick()
        // runCatching, because page 2 may be missing while the list relays out.
        r.until { runCatching { band(2) == second }.getOrDefault(false) }
        // Closing translation for the book restores the original band.
        r.onNodeWithText("译✓").performClick(); r.onNodeWithText("关闭本册翻译").performClick(); r.until { band() == original }
        // Set to translate from the shelf's selection under another engine; opened with the backend, its queue runs.
        r.onNodeWithContentDescription("返回").performClick(); CsSettings.set("translate_engine", "sidecar")
        r.until { runCatching { r.onNodeWithText("p").performTouchInput { longClick() } }.isSuccess }
        r.onNodeWithText("多选").performClick(); r.onNodeWithContentDescription("翻译").performClick(); r.onNodeWithText("为选中书籍启用翻译").performClick()
        // Enabling from the shelf's selection sets the book's flag in NativeBridge.
        r.until { NativeBridge.getBookTranslateEnabled(id) }
        CsSettings.set("translate_engine", "backend"); r.onNodeWithText("p").performClick()
        // Waits for the job to reach State(id, 3, 3, false) for this book after it is opened with
        // the backend engine.
        r.until(30_000) { BookTranslateJob.state.value == BookTranslateJob.State(id, 3, 3, false) }
        assertEquals(3, srv.stats().getInt("ocr_page"))
    }

    @Test fun deviceEnginesStartFromStagedAssets() {
        open("sidecar")
        val qnn = File(r.activity.filesDir, "qnn")
        // Each engine is chosen by which folders are staged under filesDir/qnn: vl alone gives
        // "vl", ocr with ctbd gives "npu". The archive's model name then shows which one ran.
        for ((e, dirs, model) in listOf(Triple("vl", listOf("vl"), "ondevice-qnn-htp-vl448-v1"), Triple("npu", listOf("ocr", "ctbd"), "ondevice-qnn-htp-2.50-v1"))) {
            qnn.deleteRecursively(); dirs.forEach { File(qnn, it).mkdirs() }
            r.onNodeWithContentDescription("返回").performClick(); r.onNodeWithContentDescription("设置").performClick()
            r.onNodeWithText("初始化离线 OCR").performScrollTo().performClick()
            r.until { runCatching { r.onNodeWithText("当前引擎：$e").assertExists() }.isSuccess }
            r.onNodeWithContentDescription("返回").performClick(); r.until { runCatching { r.onNodeWithText("p").performClick() }.isSuccess }
            r.until { vm.open.value.pageCount == 3 }; translate("重译当前页"); done()
            vm.translatedAt(0)!!
            // Reads the first text_archive row: its model must be the staged engine's name and its
            // JSON must hold a translated line.
            NativeBridge.db.rawQuery("SELECT model, json FROM text_archive", null).use { it.moveToFirst(); assertEquals(model, it.getString(0)); assert(it.getString(1).contains("译: ")) }
        }
        // Unloads the offline OCR that the loop initialised.
        OnDeviceTranslator.unloadOcr()
    }

    @Test fun aStoppedBackendAndABlankPageLeaveThePage() {
        open("backend")
        // The counter must not read 3 / 3 before vm.goto(2) moves to the blank page, where
        // translation must report that no text was found.
        r.onNodeWithText("3 / 3").assertDoesNotExist(); vm.goto(2); translate(); done()
        assertEquals("本页没有检测到文字", vm.open.value.message)
        // foldRepeats collapses the four repeated 好的 into one and returns 1 alongside the folded
        // text.
        assertEquals("先輩、好的！" to 1, com.lordador.app.reader.OnDeviceTranslator.foldRepeats("先輩、好的好的好的好的！"))
        // With the server stopped, translating page 1 must show the failure message and leave no
        // translated page.
        srv.after(); vm.goto(0); translate(); done()
        r.onNodeWithText("翻译失败：后端不可达或返回错误").assertExists()
        assertNull(vm.translatedAt(0))
    }
}
