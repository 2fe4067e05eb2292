/*
 * Adapts a per-cell content-type function to an index-based one by looking up the cell in the
 * list.
 */
package com.lordador.app.ehmeta

import com.lordador.app.core.BookCell

class ResultsAreaContentType(
    private val contentType: Function1<BookCell, Any?>,
    private val items: List<BookCell>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
