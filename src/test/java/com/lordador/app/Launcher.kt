/*
 * Launches MainActivity under Robolectric and lets it settle. It then prints every text and
 * content description on screen and writes the window as a PNG. texts is the tree walk the other
 * tests share.
 */
package com.lordador.app

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as its host would: MainActivity under Robolectric, then prints the screen's texts and saves a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    @Test fun launch() {
        rule.waitForIdle()
        // The real-time pause gives work off the main thread time to post its results before the
        // second idle and the capture.
        Thread.sleep(1500); rule.waitForIdle()
        println("=== screen texts"); println(texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        val bmp = rule.shot()
        // The path is relative to the working directory; quality 100 is the highest PNG setting.
        val out = File("target/screen.png").apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        println("=== saved ${out.absolutePath}")
    }
}

/** Every text and content description under [n], in order. */
fun texts(n: SemanticsNode): List<String> =
    (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
        n.config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it) }) + n.children.flatMap { texts(it) }
