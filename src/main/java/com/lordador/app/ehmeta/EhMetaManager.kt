package com.lordador.app.ehmeta

import com.lordador.app.core.CsSettings
import com.lordador.app.core.NativeBridge
import com.lordador.app.util.AppContextHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import java.io.File

/** Where the metadata package stands. */
sealed class EhPhase {
    data object NotInstalled : EhPhase()
    data object Importing : EhPhase()
    data object Installed : EhPhase()
    data object Matching : EhPhase()
    data object Ready : EhPhase()
    data class Failed(val message: String) : EhPhase()
}

/** The phase of the metadata package, for the screens. */
object EhEngine {
    private val flow = MutableStateFlow<EhPhase>(EhPhase.NotInstalled)
    val phase: StateFlow<EhPhase> = flow
    internal fun set(p: EhPhase) { flow.value = p }

    /** Reads the phase back from the imported data. */
    fun refresh() {
        val d = EhMetaManager.dir()
        flow.value = when {
            File(d, "matched").exists() -> EhPhase.Ready
            File(d, EhMetaManager.PACKAGE).exists() -> EhPhase.Installed
            else -> EhPhase.NotInstalled
        }
    }
}

/**
 * The imported E-Hentai metadata package: `galleries.jsonl`, one gallery a line as
 * `{"title": "…", "tags": ["namespace:tag", …]}`. Matching gives books the tags of the gallery with their title.
 */
object EhMetaManager {
    const val PACKAGE = "galleries.jsonl"
    fun dir() = File(AppContextHolder.app.filesDir, "eh")
    fun packageDir(): File = CsSettings.get("eh_package_dir", "").ifEmpty { null }?.let { File(it) }
        ?: File(AppContextHolder.app.getExternalFilesDir(null) ?: AppContextHolder.app.filesDir, "eh_package")

    /** Copies the package into the data dir; "" when imported, else why not. */
    fun import(): String {
        val src = File(packageDir(), PACKAGE)
        if (!src.isFile) return "未找到数据包：${src.path}"
        EhEngine.set(EhPhase.Importing)
        return runCatching {
            dir().mkdirs(); src.copyTo(File(dir(), PACKAGE), true); File(dir(), "matched").delete()
            EhEngine.refresh(); ""
        }.getOrElse { EhEngine.set(EhPhase.Failed(it.message.orEmpty())); "导入失败：${it.message}" }
    }

    private fun norm(s: String) = s.lowercase().filter { it.isLetterOrDigit() }

    /** Gives each book whose title matches a gallery's the gallery's tags; the books matched. */
    fun match(): Int {
        val f = File(dir(), PACKAGE)
        if (!f.isFile) return 0
        EhEngine.set(EhPhase.Matching)
        val tags = HashMap<String, List<String>>()
        f.forEachLine { l -> runCatching { JSONObject(l) }.getOrNull()?.let { o ->
            tags[norm(o.optString("title"))] = o.optJSONArray("tags")?.let { a -> List(a.length()) { a.getString(it) } }.orEmpty() } }
        val db = NativeBridge.db
        var n = 0
        db.rawQuery("SELECT id, title FROM book", null).use { c ->
            while (c.moveToNext()) {
                val t = tags[norm(c.getString(1))] ?: continue
                n++
                t.forEach { name ->
                    db.execSQL("INSERT OR IGNORE INTO tag(name) VALUES(?)", arrayOf(name))
                    db.execSQL("INSERT OR IGNORE INTO book_tag(book, tag, eh) SELECT ?, id, 1 FROM tag WHERE name=?", arrayOf<Any>(c.getLong(0), name))
                }
            }
        }
        File(dir(), "matched").writeText("$n")
        EhEngine.refresh()
        return n
    }

    /** Deletes all imported data and the matched tags; books and progress stay. */
    fun uninstall() {
        NativeBridge.db.execSQL("DELETE FROM book_tag WHERE eh=1")
        NativeBridge.db.execSQL("DELETE FROM tag WHERE id NOT IN (SELECT tag FROM book_tag)")
        dir().deleteRecursively()
        EhEngine.refresh()
    }

    fun dirSizeBytes(): Long = dir().walk().filter { it.isFile }.sumOf { it.length() }
}

fun fmtSize(bytes: Long): String = when {
    bytes >= 1 shl 30 -> "%.2f GB".format(bytes / (1024.0 * 1024 * 1024))
    bytes >= 1 shl 20 -> "%.1f MB".format(bytes / (1024.0 * 1024))
    bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}
