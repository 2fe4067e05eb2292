/*
 * A key function that returns null for every cell it gets.
 */
package com.lordador.app.ehmeta

import com.lordador.app.core.BookCell

object ResultsAreaNullKey : Function1<BookCell, Nothing?> {
    override fun invoke(item: BookCell): Nothing? = null
}
