/*
 * Lays out the tag search over EhTagViewModel's state: a filter field, the chosen tags as chips, a
 * fixed-height picker of TagRow items, and a grid of matching books that asks for more as it
 * scrolls. Input goes to the view model (setFilter, toggle through PickerTagAction, openWith),
 * which queries off the main thread and publishes a new UiState that this screen collects again. A
 * change of the shelf's queryVersion reloads the rows already shown. A book handed to the grid's
 * menu callback is kept in menuBook and opens the shared book menu.
 */
package com.lordador.app.ehmeta

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lordador.app.core.BookCell
import com.lordador.app.shelf.BookContextMenu
import com.lordador.app.shelf.ShelfViewModel
import com.lordador.app.shelf.copyBookName
import com.lordador.app.shelf.toggleFavorite
import kotlinx.coroutines.launch

/** One tag of the picker, with its book count. */
@Composable
fun TagRow(entry: EhTagQuery.TagEntry, isSelected: Boolean, onToggle: () -> Unit) {
    // The whole row toggles, so a tap on the name or the count works like a tap on the box.
    Row(Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The new checked value is ignored: the box only reports the tap, and its state comes back
        // from the caller as isSelected.
        Checkbox(isSelected, { onToggle() })
        Text(entry.name, Modifier.weight(1f))
        Text("${entry.count}")
    }
}

/** The tag search: a filterable tag picker, the chosen tags, and the books that have all of them. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EhTagScreen(vm: EhTagViewModel, shelf: ShelfViewModel, initialRid: Long?, onBack: () -> Unit, onOpenBook: (Long, String, Boolean) -> Unit) {
    val ui by vm.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Runs on entry and whenever initialRid changes; openWith reloads the tag list even when the
    // id is null.
    LaunchedEffect(initialRid) { vm.openWith(initialRid) }
    var menuBook by remember { mutableStateOf<BookCell?>(null) }
    // Book changes made here (favourite, and the book menu's read state, tags, delete) show in the loaded rows.
    val version by shelf.queryVersion.collectAsState()
    // Also runs once on entry, because a LaunchedEffect starts with its first composition.
    LaunchedEffect(version) { vm.refreshLoadedRows() }
    Scaffold(topBar = {
        TopAppBar(title = { Text("E-Hentai 标签检索") }, navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } })
    }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // setFilter writes the text into the state at once and queries the tags in the
            // background, so the field never waits on the database.
            OutlinedTextField(ui.filter, { vm.setFilter(it) }, Modifier.fillMaxWidth().padding(horizontal = 8.dp), label = { Text("筛选标签") }, singleLine = true)
            FlowRow(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Every chip here is a chosen tag, so its action toggles that tag off.
                ui.selected.forEach { e -> InputChip(true, PickerTagAction(vm, e), { Text(e.name) }) }
            }
            val tags = ui.tags
            // A fixed 200dp height keeps the picker from taking the space the results grid fills
            // below it.
            LazyColumn(Modifier.fillMaxWidth().height(200.dp)) {
                items(tags.size) { PickerAreaItemContent(tags, ui, vm)(this, it) }
            }
            val items = ui.results
            val grid = rememberLazyGridState()
            // Keyed on the result count, so collection restarts after each page arrives. Each pair
            // holds the last visible index (-1 while nothing is laid out) and the count.
            LaunchedEffect(grid, items.size) {
                snapshotFlow { (grid.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) to items.size }.collect(ResultsAreaLoadMoreCollector(vm))
            }
            LazyVerticalGrid(GridCells.Adaptive(112.dp), Modifier.fillMaxSize(), grid) {
                @Suppress("UNCHECKED_CAST")
                items(items.size, ResultsAreaItemKey(ResultsAreaNullKey, items) as (Int) -> Any, ResultsAreaItemSpan({ _, _ -> GridItemSpan(1) }, items),
                    ResultsAreaContentType({ null }, items)) {
                    // The favourite toggle runs in the screen's scope; the menu callback stores
                    // the book, which shows BookContextMenu below.
                    ResultsAreaItemContent(items, onOpenBook, { menuBook = it }, { cell -> scope.launch { toggleFavorite(shelf, cell) } })(this, it)
                }
            }
        }
    }
    // Read here in composition, since the onCopy lambda is not composable and cannot read
    // composition locals.
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Choosing a tag in the book menu closes the menu and reopens the search on just that tag,
    // because openWith replaces the selection with it.
    menuBook?.let { b -> BookContextMenu(b, shelf, { rid, _ -> menuBook = null; vm.openWith(rid) }, onDismiss = { menuBook = null }, onSelect = { menuBook = null },
        onCopy = { scope.launch { copyBookName(ctx, clipboard, b) } }) }
}
