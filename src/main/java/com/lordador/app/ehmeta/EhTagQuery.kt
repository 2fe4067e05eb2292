/*
 * Reads the catalogue's tags and tagged books with raw SQL on NativeBridge.db. tags() counts each
 * tag's book_tag rows and ranks the tags by that count, and books() pages through the books that
 * carry every chosen tag, mapping each row to a BookCell.
 */
package com.lordador.app.ehmeta

import com.lordador.app.core.BookCell
import com.lordador.app.core.NativeBridge

/** Tags of the catalogue and the books that have them. */
object EhTagQuery {
    data class TagEntry(val rid: Long, val name: String, val count: Int)

    /** Tags whose name holds [filter], most used first. */
    fun tags(filter: String, limit: Int = 500): List<TagEntry> = NativeBridge.db.rawQuery(
        "SELECT t.id, t.name, COUNT(bt.book) n FROM tag t JOIN book_tag bt ON bt.tag=t.id WHERE t.name LIKE ? GROUP BY t.id ORDER BY n DESC, t.name LIMIT ?",
        arrayOf("%$filter%", "$limit")).use { c -> buildList { while (c.moveToNext()) add(TagEntry(c.getLong(0), c.getString(1), c.getInt(2))) } }

    /**
     * Searches the unfiltered list from tags(""), which holds at most its default 500 entries.
     */
    fun tag(rid: Long): TagEntry? = tags("").firstOrNull { it.rid == rid }

    /** The books that have every tag of [rids], by title. */
    fun books(rids: List<Long>, offset: Int, limit: Int): List<BookCell> {
        if (rids.isEmpty()) return emptyList()
        val marks = rids.joinToString(",") { "?" }
        // rawQuery binds every argument as text, hence the CAST. A book qualifies when its
        // matching rows number rids.size, e.g. rids [3, 7] bind two marks and need COUNT(*)=2.
        return NativeBridge.db.rawQuery(
            "SELECT id, title, fav, state, pages, page FROM book WHERE id IN (SELECT book FROM book_tag WHERE tag IN ($marks) GROUP BY book HAVING COUNT(*)=CAST(? AS INTEGER)) ORDER BY title LIMIT ? OFFSET ?",
            (rids.map { "$it" } + listOf("${rids.size}", "$limit", "$offset")).toTypedArray()).use { c ->
            buildList { while (c.moveToNext()) add(BookCell(c.getLong(0), c.getString(1), c.getInt(2) == 1, c.getInt(3), c.getInt(4), c.getInt(5))) }
        }
    }
}
