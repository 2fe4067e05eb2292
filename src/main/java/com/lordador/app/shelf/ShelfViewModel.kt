/*
 * Holds the shelf screen's state as state flows and keeps it current. The books flow is rebuilt
 * whenever the query or queryVersion changes, so writes elsewhere bump queryVersion to force a
 * reload. Init launches two IO jobs: one loads libraries and runs auto-sync, and the other polls
 * scan progress forever. refreshLibraries reloads libraries, per-library stats and drawer folders
 * together. Grid scroll positions are remembered per query.
 */
package com.lordador.app.shelf

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.lordador.app.core.BookCell
import com.lordador.app.core.Library
import com.lordador.app.core.NativeBridge
import com.lordador.app.core.Smb
import com.lordador.app.core.SmbCreds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

const val HISTORY_MAX = 50L // 历史记录上限

/** The shelf's state: the query and its paged books, libraries, folders, scan progress and grid positions. */
@OptIn(ExperimentalCoroutinesApi::class)
class ShelfViewModel : ViewModel() {
    /**
     * libId 0 means no single library is selected, so dirs then lists the folders of every
     * library.
     */
    val query = MutableStateFlow(ShelfQuery(0L, "", ShelfSort.Title, false, "", true, false, -1))
    /**
     * Carries no data. Incrementing it re-emits the current query, so books reloads with the same
     * filter.
     */
    val queryVersion = MutableStateFlow(0)
    /**
     * combine emits on a change to either flow, and transformLatest cancels the old pager when a
     * new one starts. cachedIn keeps loaded pages shared across collectors within viewModelScope.
     */
    val books: Flow<PagingData<BookCell>> = combine(query, queryVersion) { q, _ -> q }
        .transformLatest { emitBookPages(it) }.cachedIn(viewModelScope)
    val libraries = MutableStateFlow<List<Library>>(emptyList())
    val stats = MutableStateFlow<Map<Long, LongArray>>(emptyMap())
    /** The folders shown in the drawer, each with its library. */
    val dirs = MutableStateFlow<List<Pair<Long, String>>>(emptyList())
    val scan = MutableStateFlow<ScanProgressRow?>(null)
    var firstScanLibId = 0L
    /**
     * Keyed by the whole query, so the same folder under another sort keeps its own position.
     * Entries are never removed.
     */
    private val scroll = HashMap<ShelfQuery, Pair<Int, Int>>()
    /**
     * The query last passed to scrollFor; scrollRestored compares it with the current query.
     */
    private var restoredFor: ShelfQuery? = null

    init {
        // Libraries load first. Only a successful, non-empty auto-sync result reloads libraries
        // and books again.
        io { refreshLibraries(); AutoSyncTask().run().onSuccess { if (it.isNotEmpty()) { refreshLibraries(); queryVersion.value++ } } }
        io {
            // Starts at -1, so unless scansFinished returns -1, the first idle pass triggers a
            // refresh.
            var seen = -1
            while (true) {
                val done = NativeBridge.scansFinished()
                val a = ScanProgressTask().run()
                // ScanProgressTask must return at least 8 values. Indices 0 and 1 are flags
                // compared with 1, and indices 2 to 7 pass through unchanged.
                val row = ScanProgressRow(a[0] == 1L, a[1] == 1L, a[2], a[3], a[4], a[5], a[6], a[7])
                // scan is null while idle, so progress is only exposed during a run.
                scan.value = row.takeIf { it.running }
                // Refreshed once a scan has ended since the last look, however short it was.
                if (row.running) queryVersion.value++ else if (done != seen) { refreshLibraries(); queryVersion.value++; coverRetryGen.value++ }
                seen = done
                delay(if (row.running) 1000 else 500)
            }
        }
    }

    /**
     * Runs the block on the IO dispatcher inside viewModelScope, so it is cancelled when the view
     * model is cleared.
     */
    fun io(block: suspend () -> Unit) = viewModelScope.launch(Dispatchers.IO) { block() }

    suspend fun refreshLibraries() {
        val libs = NativeBridge.libraries()
        libraries.value = libs
        // Runs LibraryStatsTask once per library, one after another.
        stats.value = libs.associate { it.id to LibraryStatsTask(it.id).run() }
        val q = query.value
        // With a library selected, only its folders are listed. Otherwise each library's folders
        // are paired with its id, e.g. libraries 1 and 2 give (1,a), (2,b).
        dirs.value = (if (q.libId > 0) listOf(q.libId) else libs.map { it.id }).flatMap { id -> NativeBridge.libraryDirs(id).map { id to it } }
    }

    fun setLibrary(id: Long) {
        // Clearing the folder and history mode opens the new library at its root.
        query.value = query.value.copy(libId = id, dirRel = "", history = false)
        io { refreshLibraries() }
    }

    fun refreshAfterRead() = io { refreshLibraries(); queryVersion.value++ }

    /** Grid position for [q], once restored the positions seen are kept for it. */
    fun scrollFor(q: ShelfQuery): Pair<Int, Int> { restoredFor = q; return scroll[q] ?: (0 to 0) }
    /**
     * True only after scrollFor ran for the current query; any query change makes it false until
     * the next scrollFor.
     */
    fun scrollRestored() = restoredFor == query.value
    /**
     * Stored under the current query, so a position noted right after a query change belongs to
     * the new query.
     */
    fun noteScroll(idx: Int, off: Int) { scroll[query.value] = idx to off }

    suspend fun smbProbe(host: String, share: String, user: String, pass: String, domain: String): String =
        SmbProbeTask(host, share, user, pass, domain).run()

    /** "" when the share was added as a library and its scan started, else the error text. */
    suspend fun addSmbLibrary(host: String, share: String, sub: String, user: String, pass: String, domain: String): String {
        if (host.isEmpty() || share.isEmpty()) return "请填写主机和共享名"
        // A non-empty probe result is error text and is returned as is, so credentials are saved
        // only after a clean probe.
        smbProbe(host, share, user, pass, domain).let { if (it.isNotEmpty()) return it }
        SmbCreds.add(SmbCreds.Cfg(host, share, user, pass, domain))
        // Trailing slashes are trimmed before the library is added. An id of 0 or less means
        // failure.
        val id = AddSmbLibraryIdTask(Smb.url(host, share, sub).trimEnd('/')).run()
        if (id <= 0) return "无法读取该目录"
        // refreshLibraries runs here before setLibrary, which then refreshes again on IO with the
        // new query.
        firstScanLibId = id; refreshLibraries(); setLibrary(id)
        return ""
    }
}
