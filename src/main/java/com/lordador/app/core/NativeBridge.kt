/*
 * Runs the catalogue engine on one SQLite database in the files dir. Scans run on a single daemon
 * thread: they walk a library root through Entry and reconcile the book table against what they
 * find. Pages are read from folders, zip or rar files, and SMB archives are copied into the cache
 * first. pageCache holds each book's page list once it is opened. Covers are decoded from page 0
 * on a second single thread, tracked in the cover column and kept as JPEG files. The db getter
 * reopens the catalogue when the files dir changes and then empties both caches.
 */
package com.lordador.app.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.github.junrar.Archive
import com.lordador.app.stubs.EngineStandIns
import com.lordador.app.util.AppContextHolder
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipFile

/**
 * The engine: a SQLite catalogue of libraries and books in the files dir, incremental scans on a
 * background thread, zip/rar/folder books, disk-cached covers, the text archive, and SMB shares.
 * The OCR and local-LLM members hand on to the engine stand-ins.
 */
object NativeBridge {
    /**
     * Every statement is IF NOT EXISTS, so openCatalog can run them on each open; UNIQUE(lib, rel)
     * keeps one row per path within a library.
     */
    private val SCHEMA = listOf(
        "CREATE TABLE IF NOT EXISTS lib(id INTEGER PRIMARY KEY, name TEXT, root TEXT)",
        "CREATE TABLE IF NOT EXISTS book(id INTEGER PRIMARY KEY, lib INTEGER, rel TEXT, dir TEXT, title TEXT, kind INTEGER, size INTEGER, mtime INTEGER, pages INTEGER, fav INTEGER DEFAULT 0, state INTEGER DEFAULT 0, page INTEGER DEFAULT 0, read_at INTEGER DEFAULT 0, tr INTEGER DEFAULT 0, cover INTEGER DEFAULT 0, UNIQUE(lib, rel))",
        "CREATE TABLE IF NOT EXISTS tag(id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
        "CREATE TABLE IF NOT EXISTS book_tag(book INTEGER, tag INTEGER, eh INTEGER DEFAULT 0, PRIMARY KEY(book, tag))",
        "CREATE TABLE IF NOT EXISTS mark(book INTEGER, page INTEGER, PRIMARY KEY(book, page))",
        "CREATE TABLE IF NOT EXISTS text_archive(book INTEGER, page INTEGER, hash TEXT, model TEXT, json TEXT, PRIMARY KEY(book, page))",
    )
    /**
     * Matches page images by extension in any case, e.g. "P01.JPG" or "a.avif".
     */
    private val IMAGE = Regex(".*\\.(jpe?g|png|webp|gif|bmp|avif)$", RegexOption.IGNORE_CASE)
    private var dbFile: File? = null
    private var database: SQLiteDatabase? = null
    private val files get() = AppContextHolder.app.filesDir

    internal val db: SQLiteDatabase
        /**
         * Synchronized so two threads can't open the file twice; the cleared caches hold ids from
         * the catalogue that was open before.
         */
        @Synchronized get() {
            val f = File(files, "catalog.db")
            if (f != dbFile) { database = openCatalog(f); dbFile = f; pageCache.clear(); CoverStore.clear() }
            return database!!
        }

    internal fun openCatalog(f: File): SQLiteDatabase =
        SQLiteDatabase.openOrCreateDatabase(f, null).apply { SCHEMA.forEach { execSQL(it) } }

    /**
     * Gives the first column of the first row; no row, or SQL NULL as from SUM over no rows, gives
     * 0. Every argument is bound as its toString.
     */
    private fun long(sql: String, vararg args: Any?, d: SQLiteDatabase = db): Long =
        d.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L }

    /**
     * Maps every row through row; use closes the cursor even when row throws.
     */
    private fun <T> rows(sql: String, vararg args: Any?, d: SQLiteDatabase = db, row: (android.database.Cursor) -> T): List<T> =
        d.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c -> buildList { while (c.moveToNext()) add(row(c)) } }

    private fun exec(sql: String, vararg args: Any?) = db.execSQL(sql, args)

    // ===== libraries =====

    /** The new library's id, or 0 when the folder can't be read; [scan] starts its first scan. */
    fun addLibrary(path: String, scan: Boolean): Long {
        // Trailing slashes are dropped, so "/sdcard/Comics/" gives the root "/sdcard/Comics" and
        // the name "Comics"; a blank path returns 0 at once.
        val root = path.trim().trimEnd('/').ifEmpty { return 0 }
        // Listing the root proves it is readable; a failure, or a root that is a file, rejects the
        // library.
        val ok = runCatching { entry(root).run { list(); dir } }.getOrDefault(false)
        if (!ok) return 0
        // insert gives -1 when the row can't be added; only a positive id starts a scan.
        val id = db.insert("lib", null, ContentValues().apply { put("name", root.substringAfterLast('/')); put("root", root) })
        if (scan && id > 0) scanStart(id)
        return id
    }

    fun libraries(): List<Library> = rows("SELECT id, name, root FROM lib ORDER BY id") { Library(it.getLong(0), it.getString(1), it.getString(2)) }

    fun removeLibrary(id: Long) {
        // Books go through deleteBook one by one, so their covers, tags, bookmarks, texts and
        // cached pages are removed before the library row.
        rows("SELECT id FROM book WHERE lib=?", id) { it.getLong(0) }.forEach { deleteBook(it) }
        exec("DELETE FROM lib WHERE id=?", id)
    }

    fun renameLibrary(id: Long, name: String) = exec("UPDATE lib SET name=? WHERE id=?", name, id)

    /** [books, pages, finished] of one library. */
    fun libraryStats(id: Long): LongArray =
        longArrayOf(long("SELECT COUNT(*) FROM book WHERE lib=?", id), long("SELECT SUM(pages) FROM book WHERE lib=?", id),
            long("SELECT COUNT(*) FROM book WHERE lib=? AND state=2", id))

    /** The folders of a library that hold books, in natural order. */
    fun libraryDirs(id: Long): List<String> =
        rows("SELECT DISTINCT dir FROM book WHERE lib=? AND dir<>''", id) { it.getString(0) }.sortedWith(NaturalOrder)

    private fun entry(root: String): Entry = if (root.startsWith("smb://")) Smb.root(root) else FileEntry(File(root))

    // ===== scanning =====

    private val scanner = Executors.newSingleThreadExecutor { Thread(it, "scan").apply { isDaemon = true } }
    /**
     * The indices follow the layout scanProgress documents, and the array doubles as the lock for
     * its reset and copy.
     */
    private val progress = LongArray(8)
    /**
     * Volatile so the scan thread sees pause and cancel set from other threads without locking.
     */
    @Volatile private var paused = false
    @Volatile private var cancelled = false

    private class Found(val kind: Int, val e: Entry, val size: Long, val mtime: Long)
    private class Known(val id: Long, val rel: String, val size: Long, val mtime: Long)

    /**
     * pending counts scans queued or running; finished only grows, so a changed scansFinished
     * between two reads means a scan ended.
     */
    private val pending = AtomicInteger()
    private val finished = AtomicInteger()

    /** How many scans have ended, so a caller can tell that one ended between two looks. */
    fun scansFinished(): Int = finished.get()

    /** Queues a scan of [rel] in a library; running shows while any is queued. */
    private fun queueScan(libId: Long, rel: String): Future<*> {
        /**
         * Counters are reset and the library recorded before queueing, so progress read right away
         * shows the new scan at zero.
         */
        synchronized(progress) { progress.fill(0); progress[2] = libId }
        /**
         * The flags are shared by all scans, so queueing clears a pause or cancel left from an
         * earlier one.
         */
        paused = false; cancelled = false; pending.incrementAndGet()
        /**
         * Exceptions from scan are swallowed; finally keeps both counters right whether the scan
         * ends, fails or returns early.
         */
        return scanner.submit { try { scan(libId, rel) } catch (_: Exception) {} finally { finished.incrementAndGet(); pending.decrementAndGet() } }
    }

    /**
     * Returns without waiting; callers follow scanProgress and scansFinished.
     */
    fun scanStart(libId: Long) { queueScan(libId, "") }

    /**
     * Index 1 only mirrors the flag for scanProgress; walk polls the flag itself.
     */
    fun scanPause(pause: Boolean) { paused = pause; progress[1] = if (pause) 1 else 0 }
    /**
     * Clearing paused lets a sleeping walk wake and see the cancel.
     */
    fun scanCancel() { cancelled = true; paused = false; progress[1] = 0 }

    /** [running, paused, libId, seen, added, updated, removed, dirs]. */
    fun scanProgress(): LongArray = synchronized(progress) { progress.copyOf().also { it[0] = if (pending.get() > 0) 1 else 0 } }

    /**
     * Blocks until this scan, and any queued ahead of it on the single scan thread, has finished.
     */
    fun refreshDir(libId: Long, rel: String) { queueScan(libId, rel).get() }

    /** Incremental scan of [rel] (all of the library when empty): keeps, adds, updates and removes books. */
    private fun scan(libId: Long, rel: String) {
        // A library removed before its scan runs has no root row, so the scan ends with nothing
        // changed.
        val root = rows("SELECT root FROM lib WHERE id=?", libId) { it.getString(0) }.firstOrNull() ?: return
        val found = LinkedHashMap<String, Found>()
        // The walk finishes before any row changes, so a cancel during the walk leaves the
        // catalogue untouched.
        walk(entry(root).child(rel), rel, found)
        if (cancelled) return
        // Only books under rel are compared: an empty rel matches all through the ?='' term, else
        // rel itself or its subtree, e.g. rel "a" selects "a" and "a/x.zip" but not "ab/x.zip".
        val old = rows("SELECT id, rel, size, mtime FROM book WHERE lib=? AND (?='' OR rel=? OR rel LIKE ?)", libId, rel, rel, "$rel/%") {
            Known(it.getLong(0), it.getString(1), it.getLong(2), it.getLong(3)) }
        for (o in old) {
            // Removing each match leaves in found only paths with no book yet, which the next loop
            // inserts.
            val id = o.id; val f = found.remove(o.rel)
            // A book whose path no longer exists leaves the catalogue.
            if (f == null) { deleteBook(id); progress[6]++ }
            else if (f.size != o.size || f.mtime != o.mtime) {
                // A changed size or mtime recounts the pages; the cover and the cached page list
                // came from the old file, so both are dropped.
                db.update("book", values(f), "id=?", arrayOf(id.toString())); forgetCover(id); pageCache.remove(id); progress[5]++
            }
        }
        // Insertion follows found's natural walk order.
        for ((r, f) in found) {
            db.insert("book", null, values(f).apply {
                // dir is the parent path, e.g. "a/b/c.zip" gives "a/b" and "c.zip" gives ""; the
                // shelf's folder filters match on it.
                put("lib", libId); put("rel", r); put("dir", r.substringBeforeLast('/', ""))
                // Folder books keep their full name, while archives lose the extension, e.g. "vol
                // 1.cbz" gives "vol 1".
                put("title", if (f.kind == 0) f.e.name else f.e.name.substringBeforeLast('.'))
            })
            progress[4]++
        }
    }

    /**
     * Used for updates too: cover 0 sends the book back to pending, and a page count that can't be
     * read is stored as 0.
     */
    private fun values(f: Found) = ContentValues().apply {
        put("kind", f.kind); put("size", f.size); put("mtime", f.mtime); put("cover", 0)
        put("pages", runCatching { pageNames(f.kind, f.e).size }.getOrDefault(0))
    }

    private fun walk(e: Entry, rel: String, out: MutableMap<String, Found>) {
        // Pause is polled every 50 ms on entering a folder, so it takes hold between folders, not
        // inside one.
        while (paused && !cancelled) Thread.sleep(50)
        if (cancelled) return
        // progress[7] counts folders visited and progress[3] files seen.
        progress[7]++
        val kids = e.list()
        val images = kids.filter { !it.dir && IMAGE.matches(it.name) }
        // A folder holding images directly becomes a kind-0 book under its own path, with size the
        // sum of its images and mtime the newest; the library root never does, and subfolders are
        // still walked.
        if (images.isNotEmpty() && rel.isNotEmpty()) out[rel] = Found(0, e, images.sumOf { it.size }, images.maxOf { it.mtime })
        // Natural order fixes the insertion order of found, and so the order in which new books
        // get ids.
        for (k in kids.sortedWith(compareBy(NaturalOrder) { it.name })) {
            val r = if (rel.isEmpty()) k.name else "$rel/${k.name}"
            if (k.dir) walk(k, r, out)
            else {
                progress[3]++
                kindOf(k.name)?.let { out[r] = Found(it, k, k.size, k.mtime) }
            }
        }
    }

    /**
     * Gives 1 for zip/cbz and 2 for rar/cbr in any case, e.g. "A.CBR" gives 2; anything else is
     * null and is not a book.
     */
    private fun kindOf(name: String) = when (name.substringAfterLast('.').lowercase()) { "zip", "cbz" -> 1; "rar", "cbr" -> 2; else -> null }

    // ===== books and pages =====

    private class Pages(val e: Entry, val kind: Int, val names: List<String>)
    /**
     * Holds each book's Entry and sorted page names, built on first read and dropped when the book
     * changes or is deleted.
     */
    private val pageCache = ConcurrentHashMap<Long, Pages>()

    /**
     * A local entry is used in place; an SMB one is copied to cache/smb/<key> unless a file of the
     * same length is already there.
     */
    private fun localFile(e: Entry, key: String): File = e.file ?: File(AppContextHolder.cacheDir, "smb/$key").also { f ->
        if (f.length() != e.size) { f.parentFile!!.mkdirs(); e.input().use { i -> f.outputStream().use { i.copyTo(it) } } }
    }

    /** The archive as a local file (an SMB one copied to the cache once per size and time). */
    private fun archive(e: Entry) = localFile(e, "${e.size}-${e.mtime}-${e.name}")

    /**
     * Every kind ends filtered to images and naturally sorted, so page i is the same page for
     * pageNames, the stored page count and readPage; folders list their own files, and archives
     * keep inner paths such as "ch1/01.jpg".
     */
    private fun pageNames(kind: Int, e: Entry): List<String> = when (kind) {
        0 -> e.list().filter { !it.dir }.map { it.name }
        // Folder entries inside the zip are dropped; names stay full inner paths.
        1 -> ZipFile(archive(e)).use { z -> z.entries().toList().filter { !it.isDirectory }.map { it.name } }
        else -> Archive(archive(e)).use { a -> a.fileHeaders.filter { !it.isDirectory }.map { it.fileName } }
    }.filter { IMAGE.matches(it) }.sortedWith(NaturalOrder)

    /**
     * Joins the library root to resolve the book's Entry; an unknown id gives null, which readPage
     * turns into the empty result.
     */
    private fun book(id: Long): Pages? = pageCache[id] ?: rows(
        "SELECT l.root, b.rel, b.kind FROM book b JOIN lib l ON l.id=b.lib WHERE b.id=?", id) { Triple(it.getString(0), it.getString(1), it.getInt(2)) }
        .firstOrNull()?.let { (root, rel, kind) ->
            val e = entry(root).child(rel)
            Pages(e, kind, pageNames(kind, e)).also { pageCache[id] = it }
        }

    /** The bytes of page [i] (natural name order), empty on failure. */
    fun readPage(bookId: Long, i: Int): ByteArray = runCatching {
        // An unknown book, an index outside the page list, or any read error all end in the empty
        // array.
        val b = book(bookId)!!
        val e = b.e; val name = b.names[i]
        when (b.kind) {
            // Folder pages are opened by name under the book's own folder.
            0 -> e.child(name).input().use { it.readBytes() }
            // Each read opens the archive anew and closes it afterwards.
            1 -> ZipFile(archive(e)).use { z -> z.getInputStream(z.getEntry(name)).use { it.readBytes() } }
            else -> Archive(archive(e)).use { a ->
                ByteArrayOutputStream().also { o -> a.extractFile(a.fileHeaders.first { it.fileName == name }, o) }.toByteArray() }
        }
    }.getOrDefault(ByteArray(0))

    /**
     * Reads the page count stored at scan time without recounting it; 0 for an unknown id.
     */
    fun bookCount(id: Long): Int = long("SELECT pages FROM book WHERE id=?", id).toInt()
    /**
     * Only the file name, e.g. "a/b/c.zip" gives "c.zip"; "" for an unknown id.
     */
    fun bookFileName(id: Long): String = rows("SELECT rel FROM book WHERE id=?", id) { it.getString(0).substringAfterLast('/') }.firstOrNull().orEmpty()
    fun bookProgress(id: Long): Int = long("SELECT page FROM book WHERE id=?", id).toInt()

    /** Saves [page] as the book's progress and last-read time; the last page marks it finished. */
    fun setProgress(id: Long, page: Int) =
        exec("UPDATE book SET page=?, read_at=?, state=CASE WHEN ?>=pages-1 THEN 2 WHEN state=2 THEN 2 ELSE 1 END WHERE id=?", page, System.currentTimeMillis(), page, id)

    /** Removes the book from the catalogue with its cover, tags, bookmarks and texts; the file stays. */
    fun deleteBook(id: Long) {
        // forgetCover removes the cover file and in-memory bitmap together.
        forgetCover(id)
        // The table names are fixed literals joined into the SQL; each of these tables keys its
        // rows by the book column.
        listOf("book_tag", "mark", "text_archive").forEach { exec("DELETE FROM $it WHERE book=?", id) }
        exec("DELETE FROM book WHERE id=?", id); pageCache.remove(id)
    }

    fun setFavorite(id: Long, on: Boolean) = exec("UPDATE book SET fav=? WHERE id=?", if (on) 1 else 0, id)
    /**
     * state is stored as given; the shelf reads 0 unread, 1 reading, 2 finished.
     */
    fun setReadState(id: Long, state: Int) = exec("UPDATE book SET state=? WHERE id=?", state, id)
    /**
     * Any tr value other than 1 reads as off.
     */
    fun getBookTranslateEnabled(id: Long): Boolean = long("SELECT tr FROM book WHERE id=?", id) == 1L
    fun setBookTranslateEnabled(id: Long, on: Boolean) = exec("UPDATE book SET tr=? WHERE id=?", if (on) 1 else 0, id)

    /**
     * One page of the shelf: [libId] 0 means every library, [readState] -1 every state, [history] the
     * last [historyMax] books read, newest first; [sort] is a column of the book table.
     */
    fun queryBooks(libId: Long, search: String, sort: String, desc: Boolean, dirRel: String, recursive: Boolean, favOnly: Boolean,
                   readState: Int, history: Boolean, historyMax: Long, offset: Int, limit: Int, d: SQLiteDatabase = db): List<BookCell> {
        // The filter and its bound values come from shelfSql, shared with countBooks.
        val (sql, a) = shelfSql(libId, search, dirRel, recursive, favOnly, readState, history, historyMax)
        // History orders by last read; otherwise sort goes into the SQL as given, and id breaks
        // ties so pages taken with offset stay stable among equal keys.
        val order = if (history) "read_at DESC" else "$sort ${if (desc) "DESC" else "ASC"}, id"
        // Filter values come first, then limit and offset, matching the order of the placeholders.
        return rows("SELECT id, title, fav, state, pages, page FROM ($sql) ORDER BY $order LIMIT ? OFFSET ?", *a.toTypedArray(), limit, offset, d = d) {
            BookCell(it.getLong(0), it.getString(1), it.getInt(2) == 1, it.getInt(3), it.getInt(4), it.getInt(5)) }
    }

    /** How many books [queryBooks] pages through. */
    fun countBooks(libId: Long, search: String, dirRel: String, recursive: Boolean, favOnly: Boolean, readState: Int, history: Boolean, historyMax: Long): Int {
        // Counts over the same shelfSql query, so the total matches what queryBooks pages through.
        val (sql, a) = shelfSql(libId, search, dirRel, recursive, favOnly, readState, history, historyMax)
        return long("SELECT COUNT(*) FROM ($sql)", *a.toTypedArray()).toInt()
    }

    private fun shelfSql(libId: Long, search: String, dirRel: String, recursive: Boolean, favOnly: Boolean, readState: Int,
                         history: Boolean, historyMax: Long): Pair<String, List<Any>> {
        // The WHERE starts as "1" so every filter can append " AND …"; a collects the bound values
        // in placeholder order.
        val w = StringBuilder("1"); val a = ArrayList<Any>()
        if (libId > 0) { w.append(" AND lib=?"); a += libId }
        // Substring match on title, e.g. search " 99 " binds "%99%".
        if (search.isNotBlank()) { w.append(" AND title LIKE ?"); a += "%${search.trim()}%" }
        // Recursive also takes subfolders by prefix: dirRel "d7" matches "d7" and "d7/x" but not
        // "d70".
        if (dirRel.isNotEmpty()) { w.append(if (recursive) " AND (dir=? OR dir LIKE ?)" else " AND dir=?"); a += dirRel; if (recursive) a += "$dirRel/%" }
        if (favOnly) w.append(" AND fav=1")
        if (readState >= 0) { w.append(" AND state=?"); a += readState }
        // For history the LIMIT applies inside, so the shelf sorts and pages within the historyMax
        // books read most recently; read_at>0 leaves out books never opened.
        return (if (history) "SELECT * FROM book WHERE read_at>0 AND $w ORDER BY read_at DESC LIMIT $historyMax" else "SELECT * FROM book WHERE $w") to a
    }

    // ===== tags and bookmarks =====

    /** The book's tags as (rid, name). */
    fun bookTags(id: Long): List<Pair<Long, String>> =
        rows("SELECT t.id, t.name FROM tag t JOIN book_tag bt ON bt.tag=t.id WHERE bt.book=? ORDER BY t.name", id) { it.getLong(0) to it.getString(1) }

    fun addBookTag(id: Long, name: String) {
        if (name.isBlank()) return
        // With UNIQUE(name), OR IGNORE reuses an existing tag; the second insert links by name and
        // skips a link the book already has.
        exec("INSERT OR IGNORE INTO tag(name) VALUES(?)", name.trim())
        exec("INSERT OR IGNORE INTO book_tag(book, tag) SELECT ?, id FROM tag WHERE name=?", id, name.trim())
    }

    fun bookmarks(id: Long): List<Int> = rows("SELECT page FROM mark WHERE book=? ORDER BY page", id) { it.getInt(0) }
    /**
     * The primary key makes a second mark on the same page a no-op.
     */
    fun addBookmark(id: Long, page: Int) = exec("INSERT OR IGNORE INTO mark(book, page) VALUES(?, ?)", id, page)
    fun deleteBookmark(id: Long, page: Int) = exec("DELETE FROM mark WHERE book=? AND page=?", id, page)

    // ===== covers =====

    private val coverWorker = Executors.newSingleThreadExecutor { Thread(it, "covers").apply { isDaemon = true } }
    /**
     * Ids handed to the worker and not yet done, so repeated coverState calls while pending queue
     * each cover once.
     */
    private val queued = ConcurrentHashMap.newKeySet<Long>()
    /**
     * Only a path; the file exists once makeCover has written it and the state is 2.
     */
    fun coverFile(id: Long) = File(files, "covers/$id.jpg")

    /** 0 pending, 1 working, 2 ready, 3 failed; a pending cover is queued for extraction. */
    fun coverState(id: Long): Int {
        val st = long("SELECT cover FROM book WHERE id=?", id).toInt()
        // add is false for an id already queued; the id is released after makeCover whether it
        // worked or threw.
        if (st == 0 && queued.add(id)) coverWorker.execute { runCatching { makeCover(id) }; queued.remove(id) }
        return st
    }

    private fun makeCover(id: Long) {
        // State 1 is written first so readers see the cover in progress while the page decodes.
        exec("UPDATE book SET cover=1 WHERE id=?", id)
        val ok = runCatching {
            val bytes = readPage(id, 0)
            val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // A bounds-only decode reads the size without allocating pixels.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, o)
            // The scale doubles while halving again would stay at least 240 px wide: for 1600 px,
            // s goes 1→2→4 and stops at 1600/8=200, giving about 400 px.
            var s = 1; while (o.outWidth / (s * 2) >= 240) s *= 2
            // The !! turns a failed decode into an exception, which runCatching records as a
            // failure.
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = s })!!
            coverFile(id).apply { parentFile!!.mkdirs() }.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        }.isSuccess
        // Ends at 2 or 3; an empty page read fails the decode and gives 3.
        exec("UPDATE book SET cover=? WHERE id=?", if (ok) 2 else 3, id)
    }

    /**
     * Back to state 0, so the next coverState call queues a fresh extraction.
     */
    fun forgetCover(id: Long) { CoverStore.remove(id); coverFile(id).delete(); exec("UPDATE book SET cover=0 WHERE id=?", id) }

    /** Failed covers back to pending; how many. */
    fun retryFailedCovers(): Int = long("SELECT COUNT(*) FROM book WHERE cover=3").toInt().also { exec("UPDATE book SET cover=0 WHERE cover=3") }

    /**
     * Every book returns to pending, so covers are rebuilt as cells ask for them.
     */
    fun clearAllCovers() { File(files, "covers").deleteRecursively(); exec("UPDATE book SET cover=0") }

    // ===== text archive =====

    fun saveTextArchive(bookId: Long, page: Int, hash: String, model: String, json: String): Boolean = runCatching {
        // OR REPLACE keeps one entry per book and page, the latest; any SQL error gives false.
        exec("INSERT OR REPLACE INTO text_archive(book, page, hash, model, json) VALUES(?,?,?,?,?)", bookId, page, hash, model, json) }.isSuccess

    /** The saved texts of a page, when its image hash still matches. */
    fun textArchive(bookId: Long, page: Int, hash: String): String? =
        rows("SELECT json FROM text_archive WHERE book=? AND page=? AND hash=?", bookId, page, hash) { it.getString(0) }.firstOrNull()

    /**
     * Counts books, however many pages each has saved.
     */
    fun textArchiveBooks(): Int = long("SELECT COUNT(DISTINCT book) FROM text_archive").toInt()

    /** Empties the text archive; the number of books it held. */
    fun clearAllTextArchive(): Int = textArchiveBooks().also { exec("DELETE FROM text_archive") }

    /**
     * Read from settings under "glossary"; "" when unset.
     */
    fun glossary(): String = CsSettings.get("glossary", "")

    // ===== self-test =====

    /** Builds a scratch catalogue of [scale] books in [dir], runs the shelf's queries on it, and reports. */
    fun selftest(scale: Int, dir: String): String {
        // Any earlier selftest.db is deleted, so each run starts empty.
        val f = File(dir, "selftest.db").apply { parentFile!!.mkdirs(); delete() }
        // A separate file opened with openCatalog, so the real catalogue and its caches stay
        // untouched.
        val d = openCatalog(f)
        val out = StringBuilder("DB 自检 规模 $scale 行\n")
        // Times a block and appends its label, result and milliseconds.
        fun step(label: String, block: () -> Any) {
            val t0 = System.nanoTime(); val r = block()
            out.append("%s: %s (%.1f ms)\n".format(label, r, (System.nanoTime() - t0) / 1e6))
        }
        try {
            step("写入") {
                // One transaction around all inserts, so a large scale commits once.
                d.beginTransaction()
                val st = d.compileStatement("INSERT INTO book(lib, rel, dir, title, kind, size, mtime, pages, read_at) VALUES(1,?,?,?,1,?,?,?,?)")
                for (i in 0 until scale) {
                    // Rows spread over folders d0–d99, and every 7th gets a read_at so history has
                    // rows: i=14 gives rel "d14/b14.zip" and read_at 14, while i=0 gets 0 and
                    // stays out.
                    st.bindString(1, "d${i % 100}/b$i.zip"); st.bindString(2, "d${i % 100}"); st.bindString(3, "book $i")
                    st.bindLong(4, i * 1000L); st.bindLong(5, i.toLong()); st.bindLong(6, (i % 300).toLong()); st.bindLong(7, if (i % 7 == 0) i.toLong() else 0)
                    st.executeInsert()
                }
                d.setTransactionSuccessful(); d.endTransaction(); scale
            }
            // Each query passes d so it runs on the scratch database.
            step("计数") { long("SELECT COUNT(*) FROM book", d = d) }
            step("按名称首页") { queryBooks(1, "", "title", false, "", false, false, -1, false, 50, 0, 120, d).size }
            // Title search for "99" across all libraries.
            step("搜索") { queryBooks(0, "99", "title", false, "", false, false, -1, false, 50, 0, 120, d).size }
            // Folder "d7" with subfolders, sorted by size descending.
            step("目录") { queryBooks(0, "", "size", true, "d7", true, false, -1, false, 50, 0, 120, d).size }
            // History capped at the 50 most recently read books.
            step("浏览历史") { queryBooks(0, "", "title", false, "", false, false, -1, true, 50, 0, 120, d).size }
        } finally { d.close(); SQLiteDatabase.deleteDatabase(f) }
        return out.toString()
    }

    // ===== SMB =====

    private var syncStatus = "尚未同步"
    /**
     * Serialises autoSync, so two callers can't run overlapping rounds and mix their counts.
     */
    private val syncLock = Any()

    /**
     * Held in memory only; later roots on this host and share connect with these credentials.
     */
    fun registerSmb(host: String, share: String, user: String, pass: String, domain: String) = Smb.register(host, share, user, pass, domain)

    /** "" when the share opens with these credentials, else the error text. */
    fun smbProbe(host: String, share: String, user: String, pass: String, domain: String): String =
        runCatching { Smb.file(host, share, "", user, pass, domain).use { it.list() }; "" }.getOrElse { it.message ?: it.toString() }

    /** `{"shares":[…]}` of a host, or `{"error":…}`. */
    fun smbShares(host: String, user: String, pass: String, domain: String): String = smbJson("shares") {
        // An empty share lists the host's shares; names ending in $, the hidden and admin shares,
        // are left out.
        Smb.file(host, "", "", user, pass, domain).use { f -> f.list().map { it.trimEnd('/') }.filterNot { it.endsWith("$") } }
    }

    /** `{"dirs":[…]}`: the folders in [sub] of a share, or `{"error":…}`. */
    fun smbList(host: String, share: String, sub: String, user: String, pass: String, domain: String): String = smbJson("dirs") {
        // Only folders, with the trailing slash trimmed from their names.
        Smb.file(host, share, sub, user, pass, domain).use { f -> f.listFiles().filter { it.isDirectory }.map { it.name.trimEnd('/') } }
    }

    /**
     * Names come back naturally sorted; any exception becomes an error object carrying its
     * message.
     */
    private fun smbJson(key: String, names: () -> List<String>): String = runCatching {
        JSONObject().put(key, JSONArray(names().sortedWith(NaturalOrder))).toString()
    }.getOrElse { JSONObject().put("error", it.message ?: it.toString()).toString() }

    /** Incremental rescan of every SMB library; its summary, kept as the sync status. */
    fun autoSync(force: Boolean): String = synchronized(syncLock) {
        val smb = libraries().filter { it.root.startsWith("smb://") }
        // With no SMB library and no force, the previous status returns unchanged.
        if (smb.isEmpty() && !force) return syncStatus
        var add = 0L; var upd = 0L; var rem = 0L
        for (l in smb) {
            // Each scan is waited for before its counts are read, because the next queueScan
            // resets them.
            queueScan(l.id, "").get()
            // Indices 4, 5 and 6 hold added, updated and removed.
            add += progress[4]; upd += progress[5]; rem += progress[6]
        }
        syncStatus = "同步 ${smb.size} 个 SMB 库：新增 $add · 更新 $upd · 移除 $rem"
        syncStatus
    }

    /**
     * run forces a sync even when there is no SMB library.
     */
    fun autoSyncStatus(run: Boolean): String = if (run) autoSync(true) else syncStatus

    // ===== translation, OCR and local LLM (engine stand-ins) =====

    /** The sidecar's /health answer, or `{"ok":false,"error":…}`. */
    fun translateHealth(timeoutMs: Int): String = runCatching {
        // The base URL is the sidecar_url setting with trailing slashes dropped before "/health".
        val c = java.net.URL(CsSettings.get("sidecar_url", "").trimEnd('/') + "/health").openConnection() as java.net.HttpURLConnection
        // Connecting and reading are each bounded by the same timeout.
        c.connectTimeout = timeoutMs; c.readTimeout = timeoutMs
        c.inputStream.use { String(it.readBytes()) }
    }.getOrElse { JSONObject().put("ok", false).put("error", it.message ?: it.toString()).toString() }
    /**
     * These calls delegate to EngineStandIns; the directory and GPU arguments are not passed on.
     */
    fun ocrInit(dir: String, gpu: Boolean): Boolean = EngineStandIns.ocrInit()
    fun ocrInitQnn(qnnDir: String, dataDir: String): Boolean = EngineStandIns.qnnInit(qnnDir)
    fun ocrInitQnnVl(vlDir: String): Boolean = EngineStandIns.qnnInit(vlDir)
    fun ocrInitCtbdQnn(ctbdDir: String): Boolean = EngineStandIns.qnnInit(ctbdDir)
    fun ocrDetect(px: IntArray, w: Int, h: Int): String = EngineStandIns.detect(px, w, h)
    fun ocrDetectCtbd(px: IntArray, w: Int, h: Int): String = EngineStandIns.detect(px, w, h)
    fun ocrRecSmall(px: IntArray, w: Int, h: Int): ByteArray? = EngineStandIns.recognize(px, w, h).toByteArray()
    fun ocrVlPage(flat: IntArray, ws: IntArray, hs: IntArray, caps: IntArray): String = EngineStandIns.detect(flat, ws[0], hs[0])
    fun llmLocalLoad(path: String, threads: Int, ctx: Int): Boolean = EngineStandIns.llmLoad(path, threads)
    /**
     * Loaded means EngineStandIns holds a model path; unloading clears it.
     */
    fun llmLocalLoaded(): Boolean = EngineStandIns.llmPath != null
    fun llmLocalUnload() { EngineStandIns.llmPath = null }
    fun llmLocalInfo(): String = EngineStandIns.llmPath?.let { "已加载 (${EngineStandIns.llmThreads} 线程)" } ?: "未加载"
    fun llmLocalChat(system: String, user: String, maxTokens: Int, temp: Float, topP: Float, topK: Int): String = EngineStandIns.chat(user)
}

/** Natural name order: digit runs compare by value, the rest ignoring case. */
object NaturalOrder : Comparator<String> {
    /**
     * Splits a name into alternating digit and non-digit runs.
     */
    private val part = Regex("\\d+|\\D+")
    override fun compare(a: String, b: String): Int {
        // Lowercasing both sides makes the text runs compare without case.
        val x = part.findAll(a.lowercase()).map { it.value }.toList()
        val y = part.findAll(b.lowercase()).map { it.value }.toList()
        for (i in 0 until minOf(x.size, y.size)) {
            val p = x[i]; val q = y[i]
            // Digit runs compare by value without parsing, so long runs can't overflow: leading
            // zeros go, then the longer run is larger and equal lengths compare as text, e.g. "10"
            // after "9", and "007" equal to "7".
            val c = if (p[0].isDigit() && q[0].isDigit()) p.trimStart('0').let { pp -> q.trimStart('0').let { qq ->
                if (pp.length != qq.length) pp.length - qq.length else pp.compareTo(qq) } } else p.compareTo(q)
            if (c != 0) return c
        }
        // When all shared runs are equal, fewer runs sort first, e.g. "vol" before "vol2".
        return x.size - y.size
    }
}
