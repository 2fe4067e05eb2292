/*
 * Renders a book as one continuous scrolling list of pages: a LazyColumn when vertical, otherwise
 * a LazyRow that is reversed for right-to-left modes. ReaderScrollView reads the viewport size and
 * a per-book memory budget and passes both to the view model. It also runs effects that keep the
 * view model and the list position in step. Each ScrollPageItem waits for admission from the view
 * model, decodes its page, may swap in a translated bitmap, sizes its slot from the fitted page
 * length along the scroll axis, and draws the page with its own zoom and pan. When the item leaves
 * composition, or its book or raw page changes, it calls vm.unregisterBorrowed with its bitmap.
 */
package com.lordador.app.reader

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

// =================================================================
//  CONTINUOUS SCROLL READER  (vertical or horizontal)
//
//  One LazyColumn/LazyRow lays out every page; the current page is
//  the first visible item (firstVisibleItemIndex).
//  Each item clips itself to the page's SCALED pixel size so zoomed
//  content can't bleed into its neighbour.
// =================================================================
@Composable
fun ReaderScrollView(
    vm: ReaderViewModel,
    open: ReaderOpenState,
    mode: ReaderMode,
    split: Boolean,
    scaleMode: Int,
    rotation: Int,
    onToggleChrome: () -> Unit,
) = BoxWithConstraints(Modifier.fillMaxSize()) {
    val vw = constraints.maxWidth
    val vh = constraints.maxHeight
    // Re-runs whenever the viewport size in pixels changes, so the view model always holds the
    // current screen size.
    LaunchedEffect(vw, vh) { updateScreenHint(vm, this@BoxWithConstraints) }
    val vertical = mode.vertical
    val rtl = mode.rtl

    val ctx = LocalContext.current
    val bookId = open.bookId
    // Per-book memory budget, recomputed when the book changes.
    val budget = remember(bookId) { PageBudget.budgetBytes(ctx) }
    // Keyed on the budget value, so the view model is told again only when a new book yields a
    // different budget.
    LaunchedEffect(budget) { updateBudget(vm, budget) }
    // Per-page decode cap derived from the budget for a one-page window.
    val perPageCap = remember(budget) {
        PageBudget.perPageCap(budget, PageBudget.windowPages(1))
    }
    // The initial index open.page applies only on first composition; the remembered state ignores
    // later changes to it.
    val listState = rememberLazyListState(open.page, 0)

    // Restarts on every change of the first visible item or of the scrolling flag, cancelling any
    // earlier PageSyncer run.
    LaunchedEffect(listState.firstVisibleItemIndex, listState.isScrollInProgress) { PageSyncer(listState, vm).run() }
    // Restarts PageAnimator whenever the open page changes, for example after a page is chosen
    // from outside the list.
    LaunchedEffect(open.page) { PageAnimator(open, listState).run() }

    // isCurrent is true only for the first visible item, which is the only one that shows a
    // spinner while loading.
    val pageContent: @Composable (Int) -> Unit = { idx ->
        ScrollPageItem(
            vm, open, idx, split, rtl, vertical, scaleMode, rotation, perPageCap,
            isCurrent = listState.firstVisibleItemIndex == idx, vw, vh,
        )
    }
    // The tap handler restarts only when orientation or direction changes; vw and vh are captured
    // when it starts.
    val gestureMod = Modifier.pointerInput(vertical, rtl) { TapGestureHandler(vm, vertical, vh, onToggleChrome, vw, rtl).run { invoke() } }
    if (vertical) {
        LazyColumn(Modifier.fillMaxSize().then(gestureMod), state = listState) { items(open.pageCount) { pageContent(it) } }
    } else {
        LazyRow(Modifier.fillMaxSize().then(gestureMod), state = listState, reverseLayout = rtl) {
            items(open.pageCount) { pageContent(it) }
        }
    }
}

@Composable
private fun ScrollPageItem(
    vm: ReaderViewModel,
    open: ReaderOpenState,
    page: Int,
    split: Boolean,
    rtl: Boolean,
    vertical: Boolean,
    scaleMode: Int,
    rotation: Int,
    capBytes: Long,
    isCurrent: Boolean,
    vw: Int,
    vh: Int,
) {
    val raw = SplitMode.rawOf(page, split)
    val side = SplitMode.halfOf(page, split)
    val bookId = open.bookId
    // Decoded bitmap, admitted through the view model first; each attempt
    // times out after 20 s, with up to two attempts 250 ms apart.
    val decoded by produceState<ScrollDecoded?>(null, bookId, raw, capBytes) {
        // produceState keeps its value across key changes, so a change to only capBytes keeps a
        // bitmap already decoded for this book and raw page instead of decoding again.
        if (value?.bookId == bookId && value?.page == raw) return@produceState
        var tries = 0
        while (tries < 2) {
            vm.awaitAdmission(raw)
            // Each attempt waits for admission before it starts; with two attempts an item can
            // wait about 40 s plus 250 ms before giving up.
            val deferred = async { decodePageItemJob(vm, bookId, raw, side, capBytes) }
            val bmp = withTimeoutOrNull(20_000) { deferred.await() }
            if (bmp != null) {
                value = ScrollDecoded(bookId, raw, bmp)
                vm.onItemDecoded(raw, bmp)
                break
            }
            // withTimeoutOrNull cancels only the await, so the async decode, a child of this
            // producer, would keep running without this explicit cancel.
            deferred.cancel()
            tries++
            if (tries < 2) delay(250)
        }
    }
    DisposableEffect(bookId, raw) {
        // decoded is read when disposal happens, so the latest bitmap, or null if none arrived, is
        // passed.
        onDispose { vm.unregisterBorrowed(raw, decoded?.bmp) }
    }
    // Translated page replaces the decoded one once available.
    var bmp = decoded?.takeIf { it.bookId == bookId && it.page == raw }?.bmp
    val translateEnabled = open.translateEnabled
    val translated by produceState<Bitmap?>(null, bookId, raw, translateEnabled) {
        if (!translateEnabled) return@produceState
        // Polls every 200 ms until the key changes or the item leaves composition; a page with no
        // translation clears the one held before. The identity check avoids reassigning the same bitmap.
        while (true) {
            val tr = vm.translatedAt(raw)
            // A null result clears a previously shown translation, and the decoded bitmap shows
            // again.
            if (tr !== value) value = tr
            delay(200)
        }
    }
    if (translateEnabled && translated != null) bmp = translated

    // Per-item scale and offset, reset when page, split, scale mode or rotation change.
    val zoom = remember(page, split, scaleMode, rotation) { mutableFloatStateOf(1f) }
    val tx = remember(split, page, scaleMode, rotation) { mutableStateOf(Offset.Zero) }
    // The gesture handler and the Canvas read the latest bitmap through this holder, so a
    // translated swap does not restart pointer input.
    val currentBmp = rememberUpdatedState(bmp)
    // Before decoding, the view model's stored page dimensions give the slot its final size early.
    // With neither source, the slot takes the full viewport length.
    val dims = bmp?.let { Pair(it.width, it.height) } ?: vm.pageDimsOf(raw)
    val (imgW, imgH) = dims ?: Pair(0, 0)
    val fitLen = if (imgW > 0 && imgH > 0) {
        val pageW = SplitMode.effWidth(side, rtl, imgW)
        val (vvw, vvh) = visualDims(pageW, imgH, rotation)
        val base = fitScale(scaleMode, rotation, vw, vh, pageW, imgH)
        // Only the length along the scroll axis is fitted. A visual height of 1500 px with a base
        // scale of 0.72 gives a 1080 px tall slot in vertical mode.
        val slot = if (vertical) vvh * base else vvw * base
        // Clamped to at least 1 px so the item never collapses to zero size.
        slot.roundToInt().coerceAtLeast(1)
    } else if (vertical) vh else vw
    val density = LocalDensity.current
    val itemMod = when {
        vertical -> Modifier.fillMaxWidth().height(with(density) { fitLen.toDp() })
        else -> Modifier.fillMaxHeight().width(with(density) { fitLen.toDp() })
    }.clipToBounds() // keep each item's drawing inside its slot

    // Pan and zoom gestures restart under the same keys that reset zoom and tx, so the handler
    // never holds stale state objects.
    Box(modifier = itemMod.pointerInput(page, split, scaleMode, rotation) {
        ScrollPageGestureHandler(currentBmp, side, rtl, scaleMode, rotation, zoom, tx).run { invoke() }
    }, contentAlignment = Alignment.Center) {
        if (bmp != null) {
            // Rotation, zoom and pan are applied as a layer over the whole canvas, and the slot's
            // clipToBounds trims whatever spills out.
            Canvas(modifier = Modifier.fillMaxSize().semantics { contentDescription = "第 ${page + 1} 页" }.graphicsLayer {
                rotationZ = rotation.toFloat(); scaleX = zoom.floatValue; scaleY = zoom.floatValue
                translationX = tx.value.x; translationY = tx.value.y
            }) {
                val b = currentBmp.value ?: return@Canvas
                // Only the source columns of the chosen half are read, so a split spread draws one
                // half.
                val (srcX, srcW) = SplitMode.srcXWidth(side, rtl, b.width)
                val pageW = SplitMode.effWidth(side, rtl, b.width)
                // The scale comes from the same fitScale arguments as the slot length, so the
                // drawn page matches the slot along the scroll axis.
                val scale = fitScale(scaleMode, rotation, vw, vh, pageW, b.height)
                // A 1000 px wide half at scale 1.08 gives dstW 1080. In a 1200 px wide canvas the
                // left offset is (1200 - 1080) / 2 = 60.
                val dstW = (pageW * scale).roundToInt().coerceAtLeast(1)
                val dstH = (b.height * scale).roundToInt().coerceAtLeast(1)
                // Draw the page half centred in the slot.
                drawImage(
                    b.asImageBitmap(),
                    srcOffset = IntOffset(srcX, 0),
                    srcSize = IntSize(srcW, b.height),
                    dstOffset = IntOffset(((size.width - dstW) / 2f).roundToInt(), ((size.height - dstH) / 2f).roundToInt()),
                    dstSize = IntSize(dstW, dstH),
                    filterQuality = FilterQuality.Low,
                )
            }
        } else {
            // Placeholder shown while no bitmap is ready; every item shows its page label, and
            // only the current page adds a spinner above it.
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                if (isCurrent) {
                    CircularProgressIndicator(Modifier.size(22.dp), color = Color.White.copy(alpha = 0.7f), strokeWidth = 2.dp)
                    Spacer(Modifier.height(6.dp))
                }
                Text("第 ${page + 1} 页", color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
            }
        }
    }
}
