/*
 * Shows an open book full screen. ReaderScreen keeps the reading settings in remembered state,
 * writes each change to CsSettings, and draws either the continuous ReaderScrollView or PagedView
 * under a chrome bar that taps toggle. A string in dialog picks which dialog is up, and the dialog
 * buttons call into ReaderViewModel for bookmarks, page translation and the book's translation.
 * PagedView groups pages into pager screens of one or two, and PagedItem decodes each raw page
 * once admitted, prefers its translated bitmap, and draws the page or its split half scaled,
 * rotated and zoomed.
 */
package com.lordador.app.reader

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import com.lordador.app.core.CsSettings
import com.lordador.app.core.NativeBridge
import com.lordador.app.reader.ReaderScreenSingletons as S
import kotlin.math.roundToInt

/** The reader: paged or continuous view, its chrome, reading settings, bookmarks and translation. */
@Composable
fun ReaderScreen(vm: ReaderViewModel, onClose: () -> Unit) {
    val open by vm.open.collectAsState()
    val marks by vm.bookmarks.collectAsState()
    var chrome by remember { mutableStateOf(true) }
    // Restores the mode by its enum name; a missing or unknown name falls back to Ltr.
    var mode by remember { mutableStateOf(ReaderMode.entries.firstOrNull { it.name == CsSettings.get("reader_mode", "") } ?: ReaderMode.Ltr) }
    var twoPage by remember { mutableStateOf(CsSettings.get("reader_two", "0") == "1") }
    var scaleMode by remember { mutableIntStateOf(CsSettings.get("reader_scale", "0").toIntOrNull() ?: 0) }
    // Rotation is not stored, so each opening starts at 0.
    var rotation by remember { mutableIntStateOf(0) }
    var dialog by remember { mutableStateOf("") }
    // Writes the setting and saves at once, so each change is saved as it is made.
    fun keep(key: String, v: String) { CsSettings.set(key, v); CsSettings.save() }
    val toggle = { chrome = !chrome }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (open.pageCount > 0) {
            // Scroll modes use the split flag but not twoPage; paged modes show one or two pages a
            // screen.
            if (mode.scroll) ReaderScrollView(vm, open, mode, vm.split, scaleMode, rotation, toggle)
            else PagedView(vm, open, mode.rtl, if (twoPage) 2 else 1, scaleMode, rotation, toggle)
        }
        if (open.translating) Box(Modifier.align(Alignment.BottomStart).background(Color(0x99000000))) { S.translatingRow() }
        if (chrome) {
            Row(Modifier.fillMaxWidth().background(Color(0xCC000000)), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClose, content = S.backIcon)
                Text(open.title, Modifier.weight(1f), color = Color.White, maxLines = 1)
                // Opens the translated dialog when the book's translation is on, or when the shown
                // page, mapped to its raw page under split, already has a translated bitmap.
                TextButton({ dialog = if (open.translateEnabled || vm.translatedAt(SplitMode.rawOf(open.page, vm.split)) != null) "translated" else "translate" }) {
                    Text(if (open.translateEnabled) "译✓" else "译", color = Color.White)
                }
                // Cycles through 0, 90, 180 and 270.
                IconButton({ rotation = (rotation + 90) % 360 }, content = S.rotateIcon)
                IconButton({ vm.addBookmark() }, content = S.bookmarkIcon)
                IconButton({ dialog = "settings" }, content = S.settingsIcon)
            }
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0xCC000000)).padding(horizontal = 12.dp)) {
                if (open.message.isNotEmpty()) Text(open.message, color = Color(0xFFFFC107), fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${open.page + 1} / ${open.pageCount}", color = Color.White)
                    // The range is at least 0 to 1, since a one-page book would otherwise give 0
                    // to 0; the value is rounded to a page index for goto.
                    Slider(open.page.toFloat(), { vm.goto(it.roundToInt()) }, Modifier.weight(1f),
                        valueRange = 0f..(open.pageCount - 1).coerceAtLeast(1).toFloat())
                    TextButton({ dialog = "marks" }) { S.bookmarksText() }
                }
            }
        }
    }

    val close = { dialog = "" }
    when (dialog) {
        "settings" -> AlertDialog(close, title = S.settingsTitle, confirmButton = { TextButton(close, content = S.doneLabel) }, text = {
            Column {
                // A row tap and its radio button both set and store the mode.
                ReaderMode.entries.forEach { m ->
                    Row(Modifier.clickable { mode = m; keep("reader_mode", m.name) }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(mode == m, { mode = m; keep("reader_mode", m.name) }); Text(m.label)
                    }
                }
                val two = { v: Boolean -> twoPage = v; keep("reader_two", if (v) "1" else "0") }
                Row(Modifier.clickable { two(!twoPage) }, verticalAlignment = Alignment.CenterVertically) { Checkbox(twoPage, two); Text("双页") }
                // Split lives in the view model and is not stored here.
                Row(Modifier.clickable { vm.setSplit(!vm.split) }, verticalAlignment = Alignment.CenterVertically) { Checkbox(vm.split, { vm.setSplit(it) }); Text("宽页拆分") }
                // The list index is the stored scaleMode, so the order of the three labels fixes
                // what 0, 1 and 2 mean.
                listOf("适应屏幕", "适应宽度", "适应高度").forEachIndexed { i, t ->
                    val pick = { scaleMode = i; keep("reader_scale", "$i") }
                    Row(Modifier.clickable(onClick = pick), verticalAlignment = Alignment.CenterVertically) { RadioButton(scaleMode == i, pick); Text(t) }
                }
            }
        })
        "marks" -> AlertDialog(close, title = S.bookmarksText, confirmButton = { TextButton(close, content = S.closeLabel) }, text = {
            Column {
                if (marks.isEmpty()) Text("还没有书签")
                marks.forEach { p ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Opening a bookmark closes the dialog; deleting one keeps it open.
                        Text("第 ${p + 1} 页", Modifier.weight(1f).clickable { vm.openBookmark(p); dialog = "" }.padding(8.dp))
                        IconButton({ vm.deleteBookmark(p) }, content = S.deleteIcon)
                    }
                }
            }
        })
        "translate" -> AlertDialog(close, title = S.translateTitle,
            confirmButton = {
                TextButton({ close(); vm.translatePage(false) }, content = S.thisPageOnlyLabel)
                TextButton({ close(); vm.setTranslate(true) }) { Text("整本翻译") }
            },
            dismissButton = {
                TextButton({ close(); vm.translatePage(true) }, content = S.retranslatePageLabel)
                TextButton(close, content = S.translateCancelLabel)
            })
        "translated" -> {
            // The book's translation (its flag and queue), else only the pages translated here.
            val book = remember { NativeBridge.getBookTranslateEnabled(open.bookId) }
            // book is read once when this dialog first shows and picks the labels; the stop button
            // is offered only while translation is on.
            AlertDialog(close, title = S.translatedTitle,
                confirmButton = {
                    TextButton({ close(); vm.translatePage(true) }, content = if (book) S.retranslateBookPageLabel else S.retranslateCurrentPageLabel)
                    if (open.translateEnabled) TextButton({ close(); vm.setTranslate(false) }, content = if (book) S.stopBookTranslateLabel else S.closeBookTranslateLabel)
                },
                dismissButton = { TextButton(close, content = if (book) S.bookTranslatedCancelLabel else S.translatedCancelLabel) })
        }
    }
}

/** Pages turned in a pager, [step] items a screen, the first page at the right when rtl. */
@Composable
private fun PagedView(vm: ReaderViewModel, open: ReaderOpenState, rtl: Boolean, step: Int, scaleMode: Int, rotation: Int, onToggleChrome: () -> Unit) =
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Constraints are in pixels; vw and vh key the gesture handler and size each item.
        val vw = constraints.maxWidth; val vh = constraints.maxHeight
        LaunchedEffect(vw, vh) { updateScreenHint(vm, this@BoxWithConstraints) }
        val ctx = LocalContext.current
        // Worked out again only when the book changes.
        val budget = remember(open.bookId) { PageBudget.budgetBytes(ctx) }
        LaunchedEffect(budget) { updateBudget(vm, budget) }
        // The per-page cap splits the budget over the pages that PageBudget.windowPages gives for
        // this step.
        val cap = remember(budget, step) { PageBudget.perPageCap(budget, PageBudget.windowPages(step)) }
        // The number of pager screens is the page count divided by step, rounded up, e.g. 7 pages
        // at two a screen give 4, and page 5 opens on screen 2.
        val pager = rememberPagerState(open.page / step) { (open.pageCount + step - 1) / step }
        // Reruns when the open page or step changes; the next effect reruns on each pager move and
        // on each start or stop of a scroll.
        LaunchedEffect(open.page, step) { scrollPagerToOpenPage(open, step, pager) }
        LaunchedEffect(pager.currentPage, pager.isScrollInProgress) { syncPagerToOpenPage(pager, step, vm) }
        // The gesture handler restarts when the direction, viewport size or step changes.
        HorizontalPager(pager, Modifier.fillMaxSize().pointerInput(rtl, vw, vh, step) {
            TapGestureHandler(vm, false, vh, onToggleChrome, vw, rtl, step).run { invoke() }
        }, reverseLayout = rtl, key = { it }) { p ->
            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Center) {
                // The items of screen p, where the last screen may be shorter, e.g. 7 pages at two
                // a screen give [6] on screen 3; rtl reverses them so the first page sits on the
                // right.
                val items = (p * step until minOf(p * step + step, open.pageCount)).toList().let { if (rtl) it.reversed() else it }
                // Each item gets an equal share of the width, or all of it when alone.
                items.forEach { i -> Box(Modifier.weight(1f).fillMaxSize()) { PagedItem(vm, open, i, rtl, scaleMode, rotation, cap, vw / items.size, vh) } }
            }
        }
    }

@Composable
private fun PagedItem(vm: ReaderViewModel, open: ReaderOpenState, item: Int, rtl: Boolean, scaleMode: Int, rotation: Int, cap: Long, vw: Int, vh: Int) {
    val raw = SplitMode.rawOf(item, vm.split)
    val half = SplitMode.halfOf(item, vm.split)
    // Keyed on book and raw page, so a page is decoded again only when either changes. It waits
    // for admission first, and a failed decode leaves null.
    val decoded = produceState<DecodedPage?>(null, open.bookId, raw) {
        vm.awaitAdmission(raw)
        decodePage(vm, open.bookId, raw, half, cap)?.let { value = DecodedPage(open.bookId, raw, it); vm.onItemDecoded(raw, it) }
    }
    // BorrowedBitmapRelease supplies the DisposableEffectResult, so its disposal runs when the
    // item leaves or its book or page changes.
    DisposableEffect(open.bookId, raw) { BorrowedBitmapRelease(vm, raw, decoded) }
    // Polls for a translated bitmap every 200 ms and restarts when the page or the book's
    // translate flag changes; the loop ends when the composition cancels its coroutine.
    val translated by produceState(vm.translatedAt(raw), raw, open.translateEnabled) {
        while (true) { value = vm.translatedAt(raw); delay(200) }
    }
    // A translation is drawn in preference to the decoded page.
    val bmp = translated ?: decoded.value?.bmp
    // Zoom and pan reset when the item, scale mode or rotation changes.
    val scale = remember(item, scaleMode, rotation) { mutableFloatStateOf(1f) }
    val offset = remember(item, scaleMode, rotation) { mutableStateOf(Offset.Zero) }
    // Lets the gesture handler and the draw block see the newest bitmap without restarting
    // pointerInput, whose keys leave it out.
    val current = rememberUpdatedState(bmp)
    Box(Modifier.fillMaxSize().clipToBounds().pointerInput(item, half, scaleMode, rotation,
        block = ZoomGestureHandler(current, half, rtl, scaleMode, rotation, scale, offset)), contentAlignment = Alignment.Center) {
        if (bmp == null) Text("第 ${raw + 1} 页", color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
        else Canvas(Modifier.fillMaxSize().semantics { contentDescription = "第 ${raw + 1} 页" }.graphicsLayer {
            rotationZ = rotation.toFloat(); scaleX = scale.floatValue; scaleY = scale.floatValue
            translationX = offset.value.x; translationY = offset.value.y
        }) {
            val b = current.value ?: return@Canvas
            val (srcX, srcW) = SplitMode.srcXWidth(half, rtl, b.width)
            val s = fitScale(scaleMode, rotation, vw, vh, srcW, b.height)
            // The drawn size is the fit scale times the source size, at least one pixel each way,
            // centred in the canvas.
            val dw = (srcW * s).roundToInt().coerceAtLeast(1); val dh = (b.height * s).roundToInt().coerceAtLeast(1)
            drawImage(b.asImageBitmap(), IntOffset(srcX, 0), IntSize(srcW, b.height),
                IntOffset(((size.width - dw) / 2f).roundToInt(), ((size.height - dh) / 2f).roundToInt()), IntSize(dw, dh), filterQuality = FilterQuality.Low)
        }
    }
}
