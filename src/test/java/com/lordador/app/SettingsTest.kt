/*
 * Exercises the settings screen against the StandIns HTTP servers, which start once per test.
 * Sidecar, backend and LLM addresses are saved, tested and kept across an activity recreate.
 * Errors must show once the servers stop or the backend address is cleared. The second test covers
 * loading a GGUF file, offline OCR setup, freeing stored translations and the database self-test.
 * sees waits up to 15 s for at least n nodes containing the text.
 */
package com.lordador.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import com.lordador.app.core.NativeBridge
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @get:Rule val app = AppRule()
    @get:Rule val srv = StandIns()
    private val r get() = app.compose

    private fun field(label: String) = r.onNode(hasSetTextAction() and hasText(label)).performScrollTo()
    private fun click(t: String, i: Int = 0) = r.onAllNodesWithText(t, useUnmergedTree = true)[i].performScrollTo().performClick()
    private fun sees(t: String, n: Int = 1) = r.until(15_000) { r.onAllNodesWithText(t, substring = true, useUnmergedTree = true).fetchSemanticsNodes().size >= n }
    /**
     * Replaces the field's whole text rather than appending, so a prefilled value is not left in
     * front.
     */
    private fun SemanticsNodeInteraction.type(s: String) = performTextReplacement(s)

    @Test fun translationServersAreSavedAndTested() {
        r.onNodeWithContentDescription("设置").performClick()
        field("旁车地址 http://IP:8674").type(srv.url); click("保存"); sees("翻译健康度：{\"ok\": true")
        click("测试连接"); sees("\"engine\": \"stand-in\"", 2)
        field("后端地址 http://Mac-IP:8787 (adb reverse 可用 127.0.0.1)").type(srv.url); click("保存后端地址")
        field("LLM 地址 http://IP:PORT/v1/chat/completions").type("${srv.url}/v1/chat/completions"); click("保存 LLM 配置")
        click("后端"); click("试翻一句"); sees("译: だって今日は特別な日ですから！"); sees(" ms）")
        app.compose.activityRule.scenario.recreate()
        r.onNodeWithContentDescription("设置").performClick()
        // srv.url fills both the sidecar and the backend field, so these two strings cover all
        // three saved addresses after the recreate.
        listOf(srv.url, "${srv.url}/v1/chat/completions").forEach { r.onAllNodes(hasText(it)).fetchSemanticsNodes().let { n -> check(n.isNotEmpty()) } }
        click("测试"); sees("\"ok\": true")
        // srv.after() stops the server process mid-test, so the next test must report a connection
        // failure.
        srv.after(); click("测试"); sees("连接失败")
        // Of the fields holding srv.url, index 1 is the backend one; clearing it makes the test
        // ask for a backend address.
        r.onAllNodes(hasSetTextAction() and hasText(srv.url))[1].performScrollTo().performTextClearance(); click("测试"); sees("请先填写后端地址")
    }

    @Test fun localModelOcrStorageAndSelfTest() {
        r.onNodeWithContentDescription("设置").performClick()
        // The file starts with the four bytes GGUF followed by 64 zero bytes; the test expects the
        // loader to accept it.
        val gguf = File.createTempFile("model", ".gguf").apply { writeBytes("GGUF".toByteArray() + ByteArray(64)) }
        // The path with an extra x must fail as missing; the field is then found by that typed
        // text to put in the real path.
        field("GGUF 路径").type(gguf.path + "x"); click("加载"); sees("文件不存在")
        field(gguf.path + "x").type(gguf.path); click("加载"); sees("已加载")
        click("试运行"); sees("1. 译: あっ、先輩！おはようございます！")
        click("卸载"); sees("未加载")
        click("初始化离线 OCR"); sees("当前引擎：ort")
        // Stores one text archive directly, so the release step has exactly one book to report.
        NativeBridge.saveTextArchive(1, 0, "h", "m", "[]")
        click("释放全部翻译与封面"); r.onNodeWithText("释放").performClick(); sees("已释放：翻译档案 1 本")
        click("运行数据库自检"); sees("计数: 1000")
        // Emptying the count field (showing 1000) makes the self-test run 200000 instead.
        field("1000").performTextClearance(); click("运行数据库自检"); sees("计数: 200000")
    }
}
