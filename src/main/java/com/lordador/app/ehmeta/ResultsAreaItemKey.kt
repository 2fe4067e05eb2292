/*
 * Turns a per-cell key function into an index-based one by reading the cell at that index.
 */
package com.lordador.app.ehmeta

import com.lordador.app.core.BookCell

class ResultsAreaItemKey(
    private val key: (BookCell) -> Any?,
    private val items: List<BookCell>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
