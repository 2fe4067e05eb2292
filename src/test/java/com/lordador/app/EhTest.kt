/*
 * Drives the tag-metadata flow end to end under Robolectric. A temporary package folder holding a
 * galleries.jsonl is imported from settings and matched against the shelf's books. The tests then
 * search by tag from a book's menu, from the tag search screen and from a result's own menu. Each
 * test starts with imported, which scans the library, saves the folder, waits for EhEngine to
 * reach Installed and for three matches, then returns to the shelf. Results and menus load off the
 * main thread, so every helper polls through until.
 */
package com.lordador.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.lordador.app.core.NativeBridge
import com.lordador.app.ehmeta.EhEngine
import com.lordador.app.ehmeta.EhMetaManager
import com.lordador.app.ehmeta.EhPhase
import com.lordador.app.shelf.AddLibraryTask
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EhTest {
    @get:Rule val app = AppRule()
    private val r get() = app.compose
    /**
     * The four titles expected on the shelf. sees keeps only these from the screen's texts, so
     * other labels never count.
     */
    private val titles = listOf("Alpha", "Beta", "Delta", "Gamma")

    private fun shown() = texts(r.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    /** Taps what may still be loading off the main thread (tags, results, the book menu) once it is there. */
    private fun tap(m: SemanticsMatcher) = r.until(what = { r.screen() }) { runCatching { r.onNode(m, true).performScrollTo().performClick() }.isSuccess }
    private fun click(t: String) = tap(hasText(t))
    private fun longPress(t: String) = r.until { runCatching { r.onNodeWithText(t).performTouchInput { longClick() } }.isSuccess }
    /**
     * Passes once the titles on screen are exactly the given ones, in screen order; with no
     * arguments it waits until none of the four is shown.
     */
    private fun sees(vararg t: String) = r.until(what = { shown() }) { shown().filter { it in titles } == t.toList() }
    /**
     * Waits until the tag search button (found by its content description) exists when p is true,
     * or is gone when p is false; the uninstall test uses false.
     */
    private fun ready(p: Boolean) = r.until { runCatching { r.onNodeWithContentDescription("E-Hentai 标签检索").assertExists() }.isSuccess == p }

    /** Settings: the package folder saved, imported and matched; back on the shelf. */
    private fun imported(pkg: File) {
        runBlocking { AddLibraryTask(library().path, app.shelf).run() }
        // Waits for the scan to go idle (scanProgress()[0] back to 0) and for libraryStats(1)[0]
        // to reach 4, so matching runs with all four books in place.
        r.until { NativeBridge.scanProgress()[0] == 0L && NativeBridge.libraryStats(1)[0] == 4L }
        r.onNodeWithContentDescription("设置").performClick()
        r.onNode(hasSetTextAction() and hasText("自定义数据包目录（可空）")).performScrollTo().performTextInput(pkg.path)
        click("保存目录"); click("导入数据包"); r.until { EhEngine.phase.value == EhPhase.Installed }
        // Of the five package entries, only Alpha, Beta and Gamma share a title with a shelf book,
        // hence 3 matched; Omega and Sigma have no book, and Delta has no entry.
        click("立即匹配"); r.until { runCatching { r.onNodeWithText("已匹配 3 本").assertExists() }.isSuccess }
        r.onNodeWithContentDescription("返回").performClick(); ready(true)
    }

    private fun pkg() = Files.createTempDirectory("eh").toFile().also {
        // One JSON object per line with a title and a tags array. Sigma carries a:x but has no
        // book on the shelf, so a:x must still list only Alpha, Beta and Gamma.
        File(it, "galleries.jsonl").writeText(listOf("Alpha" to "\"a:x\",\"b:y\"", "Beta" to "\"a:x\"", "Gamma" to "\"a:x\",\"c:z\"", "Omega" to "\"d:w\"", "Sigma" to "\"a:x\"")
            .joinToString("\n") { (t, tags) -> "{\"title\":\"$t\",\"tags\":[$tags]}" })
    }

    @Test fun importMatchAndSearchByTags() {
        imported(pkg())
        // Gamma's menu lists its tags. a:x lists the three matched books carrying it, and b:y
        // leaves Alpha, the only book with b:y.
        longPress("Gamma"); click("a:x"); sees("Alpha", "Beta", "Gamma")
        click("b:y"); sees("Alpha")
        // Opening a result and coming back must restore the same filtered list, not the full
        // shelf.
        click("Alpha"); r.until { runCatching { r.onNodeWithContentDescription("返回").performClick() }.isSuccess }
        sees("Alpha")
        // Back leaves the tag results; the long press then starts a fresh search from Gamma's
        // tags.
        r.onNodeWithContentDescription("返回").performClick()
        longPress("Gamma"); click("a:x"); sees("Alpha", "Beta", "Gamma")
    }

    @Test fun aLongPressOnAResultOpensTheBookMenu() {
        imported(pkg())
        r.onNodeWithContentDescription("E-Hentai 标签检索").performClick()
        click("b:y"); sees("Alpha")
        longPress("Alpha"); click("读完")
        // Exactly one node described as 读完 shows the mark now appears on the book.
        r.until { r.onAllNodesWithContentDescription("读完").fetchSemanticsNodes().size == 1 }
        // Runs twice to show the menu still works after a search from it. The a:x chip is matched
        // only inside the dialog, because the same tag text can also be on the screen behind it.
        repeat(2) { longPress("Alpha"); tap(hasText("a:x") and hasAnyAncestor(isDialog())); sees("Alpha", "Beta", "Gamma"); click("b:y"); sees("Alpha") }
    }

    @Test fun uninstallKeepsBooksAndAMissingPackageIsReported() {
        val p = pkg()
        imported(p)
        r.onNodeWithContentDescription("设置").performClick()
        // The third 卸载 on the settings screen belongs to the tag data; the confirm dialog's own 卸载
        // is then the last one found.
        r.onAllNodesWithText("卸载")[2].performScrollTo().performClick()
        r.onNodeWithText("卸载 E-Hentai 数据？").assertExists()
        r.onAllNodesWithText("卸载").onLast().performClick()
        // Uninstall must both reset the engine phase and delete EhMetaManager.dir().
        r.until { EhEngine.phase.value == EhPhase.NotInstalled && !EhMetaManager.dir().exists() }
        // With the package file gone, a new import must report the exact missing path instead of
        // installing.
        File(p, "galleries.jsonl").delete()
        click("导入数据包")
        r.until { runCatching { r.onNodeWithText("未找到数据包：${p.path}/galleries.jsonl").assertExists() }.isSuccess }
        r.onNodeWithContentDescription("返回").performClick(); ready(false)
        // The books survive the uninstall: all four are still on the shelf, in title order.
        sees(*titles.toTypedArray())
    }
}
