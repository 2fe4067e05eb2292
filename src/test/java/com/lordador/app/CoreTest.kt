/*
 * Robolectric tests drive the native catalogue end to end against the fixture folder from
 * library(). scanned() adds that folder through AddLibraryTask, waits for scanProgress to report
 * idle with four books listed, and returns the single library's id. Each test then uses books(), a
 * title-sorted query of up to 100 books, to check pages, covers, edits, rescans and ordering.
 */
package com.lordador.app

import android.graphics.BitmapFactory
import android.graphics.Color
import com.lordador.app.core.NativeBridge
import com.lordador.app.core.NaturalOrder
import com.lordador.app.shelf.AddLibraryTask
import com.lordador.app.shelf.DeleteBooksTask
import com.lordador.app.shelf.renameLibrary
import com.lordador.app.shelf.removeLibrary
import com.lordador.app.shelf.rescan
import com.lordador.app.shelf.setReadState
import com.lordador.app.shelf.toggleFavorite
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreTest {
    @get:Rule val app = AppRule()
    private val dir = library()

    private fun books() = NativeBridge.queryBooks(0, "", "title", false, "", true, false, -1, false, 50, 0, 100)
    private fun scanned(): Long {
        runBlocking { AddLibraryTask(dir.path, app.shelf).run() }
        // The fixture holds four books: readme.txt is not counted, and Beta sits in the subfolder.
        app.compose.until { NativeBridge.scanProgress()[0] == 0L && books().size == 4 }
        return NativeBridge.libraries().single().id
    }

    @Test fun addingAFolderListsItsBooksWithPagesAndCovers() {
        scanned()
        val b = books()
        assertEquals(listOf("Alpha" to 3, "Beta" to 1, "Delta" to 4, "Gamma" to 2), b.map { it.title to it.pages })
        // The pixel at (30, 30) lies outside each page's black band, so it reads the fill colour.
        // Blue, green, red means the pages come back in p1, p2, p10 order.
        val colours = (0 until 3).map { NativeBridge.readPage(b[0].id, it).let { p -> BitmapFactory.decodeByteArray(p, 0, p.size).getPixel(30, 30) } }
        assertEquals(listOf(Color.BLUE, Color.GREEN, Color.RED), colours)
        b.forEach { c -> (0 until c.pages).forEach { assertTrue(NativeBridge.readPage(c.id, it).isNotEmpty()) } }
        // Asking for a page past Alpha's three gives an empty array.
        assertEquals(0, NativeBridge.readPage(b[0].id, 9).size)
        // coverState is polled until every book reads 2 before the cover file is checked.
        app.compose.until { b.all { NativeBridge.coverState(it.id) == 2 } }
        assertTrue(NativeBridge.coverFile(b[3].id).length() > 0)
    }

    @Test fun bookAndLibraryChangesTakeEffect() = runBlocking {
        val lib = scanned(); val vm = app.shelf
        toggleFavorite(vm, books()[0]); setReadState(vm, listOf(books()[1].id), 2)
        assertEquals(listOf(true, false), books().take(2).map { it.favorite })
        assertEquals(2, books()[1].readState)
        DeleteBooksTask(listOf(books()[2].id), vm).run()
        assertEquals(listOf("Alpha", "Beta", "Gamma"), books().map { it.title })
        // Deleting Delta from the catalogue leaves its folder on disk.
        assertTrue(File(dir, "Delta").isDirectory)
        renameLibrary(vm, lib, "漫画")
        assertEquals("漫画", vm.libraries.value.single().name)
        removeLibrary(vm, lib)
        assertEquals(0, books().size + NativeBridge.libraries().size)
    }

    @Test fun rescanCountsAddedAndRemovedAndABadPathIsRefused() {
        val lib = scanned()
        zip(File(dir, "Epsilon.zip"), mapOf("1.png" to png(20, 20, Color.RED)))
        File(dir, "Gamma.rar").delete()
        runBlocking { rescan(lib) }
        app.compose.until { NativeBridge.scanProgress()[0] == 0L }
        val p = NativeBridge.scanProgress()
        // After Epsilon is added and Gamma deleted, progress slots 4, 5 and 6 must read 1, 0 and
        // 1.
        assertEquals(listOf(1L, 0L, 1L), listOf(p[4], p[5], p[6]))
        assertEquals(listOf("Alpha", "Beta", "Delta", "Epsilon"), books().map { it.title })
        assertTrue(NativeBridge.addLibrary(File(dir, "missing").path, false) <= 0)
    }

    @Test fun selfTestReportsItsQueries() {
        val report = NativeBridge.selftest(1000, dir.path)
        assertTrue(report, report.contains("规模 1000") && report.contains("计数: 1000") && report.contains("浏览历史"))
        // The self-test is given the folder and must leave no selftest files behind in it.
        assertTrue(dir.listFiles()!!.none { it.name.startsWith("selftest") })
    }

    @Test fun naturalOrderComparesNumbersByValue() {
        assertEquals(listOf("p1", "p2", "p010", "p10a", "q"), listOf("q", "p10a", "p010", "p2", "p1").sortedWith(NaturalOrder))
    }
}
