package com.lordador.app.ehmeta

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordador.app.core.BookCell
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The tag search: the filtered tag list, the chosen tags, and the books that have all of them. */
class EhTagViewModel : ViewModel() {
    data class UiState(val filter: String = "", val tags: List<EhTagQuery.TagEntry> = emptyList(),
                       val selected: List<EhTagQuery.TagEntry> = emptyList(), val results: List<BookCell> = emptyList(), val end: Boolean = true)

    private val flow = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = flow
    private val page = 60

    /** One at a time, so that each sees what the one before left (the screen's row refresh starts beside openWith). */
    private val serial = Dispatchers.IO.limitedParallelism(1)
    private fun io(block: () -> Unit) = viewModelScope.launch(serial) { block() }

    fun setFilter(f: String) { flow.value = flow.value.copy(filter = f); io { flow.value = flow.value.copy(tags = EhTagQuery.tags(f)) } }

    /** Chooses only [rid] when the screen is opened for a tag (null or 0: the selection stays). */
    fun openWith(rid: Long?) {
        io {
            flow.value = flow.value.copy(tags = EhTagQuery.tags(flow.value.filter))
            if (rid != null && rid > 0) { EhTagQuery.tag(rid)?.let { setSelected(listOf(it)) } }
        }
    }

    fun toggle(e: EhTagQuery.TagEntry) {
        val s = flow.value.selected
        io { setSelected(if (s.any { it.rid == e.rid }) s.filterNot { it.rid == e.rid } else s + e) }
    }

    private fun setSelected(sel: List<EhTagQuery.TagEntry>) {
        val rows = EhTagQuery.books(sel.map { it.rid }, 0, page)
        flow.value = flow.value.copy(selected = sel, results = rows, end = rows.size < page)
    }

    fun loadMore() {
        val s = flow.value
        if (s.end) return
        flow.value = s.copy(end = true)
        io { val more = EhTagQuery.books(s.selected.map { it.rid }, s.results.size, page); flow.value = flow.value.copy(results = s.results + more, end = more.size < page) }
    }

    /** Reloads the rows already shown (read state, favourites). */
    fun refreshLoadedRows() = io {
        val s = flow.value
        flow.value = s.copy(results = EhTagQuery.books(s.selected.map { it.rid }, 0, s.results.size.coerceAtLeast(page)))
    }
}

/** Toggles one tag of the picker. */
class PickerTagAction(private val viewModel: EhTagViewModel, private val entry: EhTagQuery.TagEntry) : () -> Unit {
    override fun invoke() = viewModel.toggle(entry)
}
