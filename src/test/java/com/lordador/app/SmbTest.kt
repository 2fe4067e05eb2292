/*
 * Runs the SMB library flow against a server on the local machine whose share maps to a folder
 * under /tmp. addShare rebuilds the sub folder with two archives and adds it through the dialog: a
 * wrong password, then the right one, share listing, folder browsing, then add and scan. One test
 * opens a book over the share. The other re-runs App.onCreate, adds an archive and syncs from
 * settings.
 */
package com.lordador.app

import android.graphics.Color
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.lordador.app.core.NativeBridge
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Against the loopback Samba of .ci/samba.sh (share "comics", user reader / secret). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SmbTest {
    @get:Rule val app = AppRule()
    private val r get() = app.compose
    /**
     * The local folder behind the share's sub directory; files written here appear on the share.
     */
    private val sub = File("/tmp/lordador-smb/share/sub")

    /**
     * Scrolling is attempted but may fail without failing the step; only the click decides whether
     * the poll retries.
     */
    private fun click(t: String) = r.until { runCatching { r.onNodeWithText(t, useUnmergedTree = true).apply { runCatching { performScrollTo() } }.performClick() }.isSuccess }
    private fun field(label: String) = r.onNode(hasSetTextAction() and hasText(label)).performScrollTo()
    private fun sees(t: String) = r.until(15_000, { r.screen() }) {
        runCatching { r.onNodeWithText(t, substring = true, useUnmergedTree = true).assertExists() }.isSuccess }

    private fun addShare() {
        // Cleared first, so books left by an earlier test do not show up.
        sub.deleteRecursively(); sub.mkdirs()
        zip(File(sub, "One.cbz"), mapOf("1.png" to png(40, 60, Color.RED), "2.png" to png(40, 60, Color.BLUE)))
        zip(File(sub, "Two.cbz"), mapOf("1.png" to png(40, 60, Color.GREEN)))
        click("添加书库"); click("SMB 共享")
        // A UNC address with backslashes, pasted as one string.
        field("地址（可整段粘贴）").performTextInput("\\\\127.0.0.1\\comics\\sub")
        field("用户名").performTextInput("reader"); field("密码").performTextInput("wrong")
        click("测试连接"); sees("用户名或密码错误")
        field("密码").performTextReplacement("secret"); click("测试连接"); sees("连接成功")
        // Waits until listing adds a second comics node; the last one is the listed share and is
        // tapped.
        click("列出共享"); r.until { r.onAllNodesWithText("comics").fetchSemanticsNodes().size == 2 }
        r.onAllNodesWithText("comics").onLast().performClick()
        // An empty subfolder makes the browser start at the share's root, where sub is listed.
        field("子目录（可留空 = 整个共享）").performTextReplacement(""); click("浏览…")
        // Going into sub, up, and back in exercises both directions of the browser.
        click("📁 sub"); click("⬆ 上一级"); click("📁 sub"); click("选定此目录")
        // The subfolder field must now read sub; the lookup fails otherwise.
        field("sub")
        click("添加并扫描")
        sees("One"); sees("Two")
    }

    @Test fun aShareIsBrowsedProbedAddedAndRead() {
        addShare()
        r.until(what = { r.screen() }) { r.onAllNodesWithContentDescription("封面 One").fetchSemanticsNodes().size == 1 }
        click("One"); sees("1 / 2")
        r.until { runCatching { r.onNodeWithContentDescription("第 1 页").assertExists() }.isSuccess }
    }

    @Test fun credentialsComeBackAtStartAndAutoSyncFindsANewBook() {
        addShare()
        // Registers the wrong password natively and then re-runs startup; the test expects startup
        // to restore the saved credentials, so the sync below still reaches the share.
        NativeBridge.registerSmb("127.0.0.1", "comics", "reader", "wrong", "")
        (r.activity.application as App).onCreate()
        zip(File(sub, "Three.cbz"), mapOf("1.png" to png(40, 60, Color.GRAY)))
        r.onNodeWithContentDescription("设置").performClick()
        // 新增 1: only Three is new since the first scan.
        r.onNodeWithText("立即同步").performScrollTo().performClick(); sees("新增 1")
        r.onNodeWithContentDescription("返回").performClick(); sees("Three")
    }
}
