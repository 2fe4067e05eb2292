/*
 * Robolectric smoke tests check that the app starts on the shelf with its toolbar actions and the
 * empty-library hint. They also check that the resource ids the code refers to resolve to the
 * expected names and values.
 */
package com.lordador.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val app = AppRule()

    @Test fun startShowsTheShelfAndItsEmptyHint() {
        val r = app.compose
        listOf("设置", "排序", "过滤", "重扫", "重提失败封面", "更多功能").forEach { r.onNodeWithContentDescription(it).assertExists() }
        // useUnmergedTree lets the text be found even when it sits inside a merged node such as a
        // button.
        r.onNodeWithText("添加书库", useUnmergedTree = true).assertExists()
        // The hint is looked for after clicking the 书库 icon, with no library added yet.
        r.onNodeWithContentDescription("书库").performClick()
        r.onNodeWithText("还没有书库。点右下角“添加书库”。").assertExists()
    }

    @Test fun committedResourceIdsResolve() {
        val res = app.compose.activity.resources
        assertEquals("LordaDor", res.getString(R.string.app_name))
        assertEquals("ic_launcher", res.getResourceEntryName(R.mipmap.ic_launcher))
        assertEquals("ic_launcher_foreground", res.getResourceEntryName(R.drawable.ic_launcher_foreground))
        assertEquals(0xFF3C2A4D.toInt(), res.getColor(R.color.ic_launcher_background, null))
        assertEquals("Theme.LordaDor", res.getResourceEntryName(R.style.Theme_LordaDor))
    }
}
