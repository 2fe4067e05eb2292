/*
 * Covers the shelf screen: adding local libraries, covers, search, sort, favourites filter,
 * folders, history, the book menu, multi-select and removing a library. Most tests start with
 * withBooks, which adds the library() fixture through the add dialog and waits for the four
 * titles. expect compares the displayed titles in screen order. covers samples the window shot at
 * the centre of each cover and allows a per-channel tolerance, since covers are JPEG.
 */
package com.lordador.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import android.graphics.Color
import com.lordador.app.core.NativeBridge
import java.io.File
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShelfTest {
    @get:Rule val app = AppRule()
    private val r get() = app.compose
    private val all = listOf("Alpha", "Beta", "Delta", "Gamma")

    private fun shown() = texts(r.onRoot(useUnmergedTree = true).fetchSemanticsNode()).filter { it in all }
    /** Taps what may still be loading off the main thread (folders, libraries, the book menu) once it is there. */
    private fun click(text: String) = r.until { runCatching { r.onNodeWithText(text, useUnmergedTree = true).performClick() }.isSuccess }
    private fun icon(desc: String) = r.onNodeWithContentDescription(desc).performClick()
    /**
     * With no arguments it waits for an empty shelf.
     */
    private fun expect(vararg t: String) = r.until(what = { texts(r.onRoot(useUnmergedTree = true).fetchSemanticsNode()) }) { shown() == t.toList() }
    private fun field(text: String) = r.onNode(hasSetTextAction() and hasText(text))
    /**
     * The search field is found by its current text, so after typing, later lookups use that text
     * ("ta", "zzz").
     */
    private fun search(s: String) { field("搜索…").performTextInput(s); icon("搜索") }

    private fun withBooks() = library().also {
        click("添加书库"); field("路径").performTextInput(it.path); click("添加并扫描")
        expect(*all.toTypedArray())
    }

    /** The centre of each book's cover is its first page's colour (near it: covers are JPEG). */
    private fun covers(vararg c: Pair<String, Int>) = r.until(what = { c.toList() }) {
        val b = r.shot()
        // For each title the pixel at its cover's centre is compared at shifts 0, 8 and 16 (blue,
        // green, red), each channel within 40 of the expected colour. A cover not yet present
        // gives null, which fails the check, so the poll goes on.
        c.all { (t, k) -> runCatching { r.onNodeWithContentDescription("封面 $t").fetchSemanticsNode().boundsInWindow.center }.getOrNull()
            ?.let { p -> b.getPixel(p.x.toInt(), p.y.toInt()) }?.let { p -> (0..16 step 8).all { abs((p shr it and 255) - (k shr it and 255)) < 40 } } == true }
    }

    @Test fun addingALocalFolderShowsItsBooksWithCovers() {
        // Submitting with an empty path opens a message closed with 关闭, and no library gets
        // registered.
        click("添加书库"); click("添加并扫描")
        r.onNodeWithText("关闭").performClick()
        assertEquals(0, NativeBridge.libraries().size)
        withBooks()
        r.until { all.all { r.onAllNodesWithContentDescription("封面 $it").fetchSemanticsNodes().size == 1 } }
    }

    @Test fun searchSortFilterAndFolders() {
        withBooks()
        // "ta" matches only Beta and Delta.
        search("ta"); expect("Beta", "Delta")
        field("ta").performTextClearance(); search("zzz"); expect()
        // Searching with the field empty brings all four back.
        field("zzz").performTextClearance(); icon("搜索"); expect(*all.toTypedArray())
        icon("排序"); click("升序"); expect("Gamma", "Delta", "Beta", "Alpha")
        // In the order Gamma, Delta, Beta, Alpha the fourth 收藏 button is Alpha's, so the
        // favourites filter then shows only Alpha.
        r.onAllNodesWithContentDescription("收藏")[3].performClick()
        icon("过滤"); click("仅收藏"); expect("Alpha")
        // Choosing the checked entry turns the filter off; the sub folder holds only Beta.
        icon("过滤"); click("✓ 仅收藏"); icon("书库"); click("sub"); expect("Beta")
    }

    @Test fun eachCellShowsItsOwnBooksCover() {
        val lib = withBooks()
        // The first-page colour of each book in the fixture.
        val first = arrayOf("Alpha" to Color.BLUE, "Beta" to Color.YELLOW, "Delta" to Color.GRAY, "Gamma" to Color.CYAN)
        covers(*first)
        // Sorting and searching move cells; each cell must keep its own book's cover, not the one
        // from its old position.
        icon("排序"); click("升序"); expect("Gamma", "Delta", "Beta", "Alpha"); covers(*first)
        search("ta"); expect("Delta", "Beta"); covers(first[1], first[2])
        // Rewrites Beta's archive with a magenta first page; regenerating from the book menu must
        // pick it up.
        zip(File(lib, "sub/Beta.cbz"), mapOf("1.png" to png(40, 60, Color.MAGENTA)))
        r.onNodeWithText("Beta").performTouchInput { longClick() }; click("重新生成封面"); covers("Beta" to Color.MAGENTA)
        // Delta is a folder of images; replacing its 1.png and rescanning must update its cover.
        File(lib, "Delta/1.png").writeBytes(png(40, 60, Color.RED)); icon("重扫"); covers("Delta" to Color.RED)
        val more = java.nio.file.Files.createTempDirectory("more").toFile()
        zip(File(more, "Zeta.cbz"), mapOf("1.png" to png(40, 60, Color.GREEN))); zip(File(more, "Eta.cbz"), mapOf("1.png" to png(40, 60, Color.WHITE)))
        // A second library's books must get covers too.
        click("添加书库"); field("路径").performTextInput(more.path); click("添加并扫描")
        covers("Zeta" to Color.GREEN, "Eta" to Color.WHITE)
    }

    @Test fun historyAndTheBookMenu() {
        withBooks()
        // Opening Alpha and leaving the reader records it in the history.
        click("Alpha"); r.until { runCatching { icon("返回") }.isSuccess }
        expect(*all.toTypedArray())
        icon("书库"); click("浏览历史"); expect("Alpha")
        icon("退出浏览历史"); expect(*all.toTypedArray())
        r.onNodeWithText("Beta").performTouchInput { longClick() }
        click("读完")
        r.until { r.onAllNodesWithContentDescription("读完").fetchSemanticsNodes().size == 1 }
    }

    @Test fun selectionMarksManyBooks() {
        withBooks()
        r.onNodeWithText("Gamma").performTouchInput { longClick() }
        // In selection mode tapping Delta adds it to Gamma, making two.
        click("多选"); click("Delta")
        r.onNodeWithText("已选 2").assertExists()
        icon("标记"); click("标记在读")
        // Both selected books now show 在读.
        r.until { r.onAllNodesWithText("在读", useUnmergedTree = true).fetchSemanticsNodes().size == 2 }
    }

    @Test fun folderBrowserAndRemovingALibrary() {
        val parent = java.nio.file.Files.createTempDirectory("shelf").toFile()
        // Moves the fixture under a parent folder, so the browser has a comics folder to pick.
        library().renameTo(java.io.File(parent, "comics"))
        click("添加书库"); field("路径").performTextInput(parent.path); click("浏览… 选择文件夹")
        // Choosing the folder fills the path field with parent/comics.
        click("📁 comics"); click("选定此目录"); field("${parent.path}/comics").assertExists(); click("添加并扫描")
        expect(*all.toTypedArray())
        icon("书库"); click("移除"); r.onNodeWithText("移除书库？").assertExists()
        // The last 移除 is the dialog's confirm button.
        r.onAllNodesWithText("移除").onLast().performClick()
        r.until { runCatching { r.onNodeWithText("还没有书库。点右下角“添加书库”。").assertExists() }.isSuccess }
        // The books leave with their library.
        expect()
    }
}
