/*
 * Checks the reader against a five-page comic archive built in a temporary folder. It covers
 * turning pages by tap and swipe, reopening at the last page, split, direction, continuous,
 * rotation, fit and double-page settings, bookmarks, and pinch zoom. open() writes the archive,
 * adds and scans it through AddLibraryTask, opens Book and waits for "1 / 5". The other helpers
 * sample pixels of the window shot at fractions of its size and poll until they match. The pinch
 * test ends with direct checks of clampPan, fitScale and SplitMode.srcXWidth.
 */
package com.lordador.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import com.lordador.app.reader.SplitMode
import com.lordador.app.reader.clampPan
import com.lordador.app.reader.fitScale
import com.lordador.app.shelf.AddLibraryTask
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderTest {
    @get:Rule val app = AppRule()
    private val r get() = app.compose

    /** Pages: red, green, a wide page (blue left half, yellow right), bytes that are no image, gray. */
    private fun open() {
        // 120x60 is wider than tall, so split mode cuts it into two 60-wide halves: blue left,
        // yellow from x = 60.
        val wide = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        Canvas(wide).drawRect(60f, 0f, 120f, 60f, Paint().apply { color = Color.YELLOW })
        val d = Files.createTempDirectory("rd").toFile()
        // 4.png holds bytes that are no image; the double-page checks expect black where that page
        // sits.
        zip(File(d, "Book.cbz"), mapOf("1.png" to png(40, 60, Color.RED), "2.png" to png(40, 60, Color.GREEN),
            "3.png" to ByteArrayOutputStream().also { wide.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray(),
            "4.png" to "no image".toByteArray(), "5.png" to png(40, 60, Color.GRAY)))
        runBlocking { AddLibraryTask(d.path, app.shelf).run() }
        // The scan must be idle and Book tappable; runCatching keeps the poll retrying until the
        // cell exists.
        r.until { com.lordador.app.core.NativeBridge.scanProgress()[0] == 0L && runCatching { r.onNodeWithText("Book").performClick() }.isSuccess }
        at("1 / 5")
    }

    private fun pixel(fx: Float = 0.5f, fy: Float = 0.5f): Int {
        val b = r.shot()
        // fx and fy are fractions of the shot's width and height, so the defaults pick the centre
        // pixel.
        return b.getPixel((b.width * fx).toInt(), (b.height * fy).toInt())
    }
    private fun shows(c: Int, fx: Float = 0.5f, fy: Float = 0.5f) = r.until(what = { Integer.toHexString(pixel(fx, fy)) }) { pixel(fx, fy) == c }
    /**
     * x is a fraction of the root's width, at mid height; the tests use 0.9 for the right side and
     * 0.1 for the left.
     */
    private fun tap(fx: Float) = r.onRoot().performTouchInput { click(Offset(width * fx, height * 0.5f)) }
    private fun at(p: String) = r.until(what = { texts(r.onRoot(useUnmergedTree = true).fetchSemanticsNode()) }) { runCatching { r.onNodeWithText(p).assertExists() }.isSuccess }
    /**
     * Each setting goes through the settings sheet and closes it with 完成, so the next step acts on
     * the reader again.
     */
    private fun setting(label: String) { r.onNodeWithContentDescription("阅读设置").performClick(); r.onNodeWithText(label).performClick(); r.onNodeWithText("完成").performClick() }

    @Test fun opensTurnsToTheLastPageAndReopensThere() {
        open(); shows(Color.RED)
        tap(0.9f); at("2 / 5"); shows(Color.GREEN)
        r.onRoot().performTouchInput { swipeLeft() }; at("3 / 5")
        // Four right taps from page 3 stop at 5 / 5: turning past the last page does not wrap.
        repeat(4) { tap(0.9f) }; at("5 / 5"); shows(Color.GRAY)
        tap(0.1f); at("4 / 5")
        r.onNodeWithText("第 4 页").assertExists()
        r.onNodeWithContentDescription("返回").performClick()
        r.until { runCatching { r.onNodeWithText("Book").performClick() }.isSuccess }
        // Leaving on page 4 and opening the book again must land on page 4.
        at("4 / 5")
    }

    @Test fun splitModesStepRotationAndScale() {
        open(); tap(0.9f); tap(0.9f); at("3 / 5")
        // Splitting the wide page 3 adds one page (3 / 6) and shows its blue left half first.
        setting("宽页拆分"); at("3 / 6"); shows(Color.BLUE)
        // Right-to-left puts the yellow right half first.
        setting("右→左翻页"); shows(Color.YELLOW)
        setting("纵向连续"); at("3 / 6")
        // Back to left-to-right and unsplit, the count returns to 5, and a left tap turns back to
        // page 2.
        setting("左→右翻页"); setting("宽页拆分"); at("3 / 5"); tap(0.1f); at("2 / 5")
        // Green fills the screen at 30% height, while above the fitted page, at 8%, the screen is
        // black.
        shows(Color.GREEN, fy = 0.3f); shows(Color.BLACK, fy = 0.08f)
        // After one rotation the page no longer reaches 30% height.
        r.onNodeWithContentDescription("旋转").performClick(); shows(Color.BLACK, fy = 0.3f)
        // After a second rotation, fitting to height stretches green up to 8%.
        r.onNodeWithContentDescription("旋转").performClick(); setting("适应高度"); shows(Color.GREEN, fy = 0.08f)
        // Double page shows pages 1 and 2 side by side, red left and green right, under the
        // counter 1 / 5.
        setting("适应屏幕"); setting("双页"); at("1 / 5"); shows(Color.RED, 0.25f); shows(Color.GREEN, 0.75f)
        // A tap turns a whole screen: pages 3 | 4 (no image), and back.
        tap(0.9f); at("3 / 5"); shows(Color.BLACK, 0.75f, 0.3f); tap(0.1f); at("1 / 5"); shows(Color.GREEN, 0.75f)
        // Right-to-left swaps the pair, so red moves to the right.
        setting("右→左翻页"); shows(Color.RED, 0.75f)
        // In right-to-left the left tap goes forward to 3 | 4 and the right tap back to 1.
        tap(0.1f); at("3 / 5"); shows(Color.BLACK, 0.25f, 0.3f); tap(0.9f); at("1 / 5"); shows(Color.RED, 0.75f)
    }

    @Test fun bookmarksAddOpenAndDelete() {
        open(); tap(0.9f); tap(0.9f); at("3 / 5")
        r.onNodeWithContentDescription("书签").performClick()
        tap(0.1f); tap(0.1f); at("1 / 5")
        r.onNodeWithText("书签").performClick(); r.onNodeWithText("第 3 页").performClick(); at("3 / 5")
        r.onNodeWithText("书签").performClick(); r.onNodeWithContentDescription("删除").performClick()
        r.onNodeWithText("还没有书签").assertExists()
    }

    @Test fun pinchZoomKeepsThePageInsideTheView() {
        open()
        // The fingers spread from 20 px apart to 300 px apart, zooming in until red reaches 2% of
        // the width.
        r.onRoot().performTouchInput { pinch(center - Offset(10f, 0f), center - Offset(150f, 0f), center + Offset(10f, 0f), center + Offset(150f, 0f)) }
        shows(Color.RED, 0.02f)
        // Continuous: the black mark (top left tenth) leaves at 6x, comes back when panned to the page's top edge, and 1x re-centres.
        setting("纵向连续"); tap(0.5f); shows(Color.BLACK, 0.25f, 0.05f)
        r.onRoot().performTouchInput { pinch(center - Offset(10f, 0f), center - Offset(150f, 0f), center + Offset(10f, 0f), center + Offset(150f, 0f)) }
        shows(Color.RED, 0.25f, 0.05f)
        // Four swipes down pan toward the page's top edge, bringing the black mark back while red
        // stays on the right.
        repeat(4) { r.onRoot().performTouchInput { swipeDown() } }
        shows(Color.BLACK, 0.25f, 0.05f); shows(Color.RED, 0.75f, 0.05f); shows(Color.BLACK, 0.25f, 0.15f)
        // The fingers move inward here, zooming back out.
        r.onRoot().performTouchInput { pinch(center - Offset(150f, 0f), center - Offset(10f, 0f), center + Offset(150f, 0f), center + Offset(10f, 0f)) }
        shows(Color.RED, 0.25f, 0.15f); shows(Color.BLACK, 0.25f, 0.05f)
        // 40x60 in 400x600 fits 10x; at 2x the page is 800x1200, so the pan stops at 200 and 300 px.
        assertEquals(Offset(200f, -300f), clampPan(900f, -900f, 2f, 400, 600, 40, 60, 0, 0))
        // Turned, it is 60x40 fitting 6.67x: 800x533 at 2x, shorter than the view, so it stays centred.
        clampPan(900f, -900f, 2f, 400, 600, 40, 60, 0, 90).let { assertEquals(200f, it.x, 0f); assertEquals(0f, it.y, 0f) }
        // 40x60 in 400x600: 400 / 40 and 600 / 60 are both 10.
        assertEquals(10f, fitScale(0, 0, 400, 600, 40, 60))
        // With mode 2 and a 90° turn the page is 60x40; the result is 600 / 40 = 15, the height
        // ratio, not 400 / 60 ≈ 6.67.
        assertEquals(15f, fitScale(2, 90, 400, 600, 40, 60))
        // Half 1 of a 120-wide page is x 60, width 60 when the flag is true, and x 0 when false;
        // the boolean decides which side that half index maps to.
        assertEquals(60 to 60, SplitMode.srcXWidth(1, true, 120))
        assertEquals(0 to 60, SplitMode.srcXWidth(1, false, 120))
    }
}
