package com.lordador.app.shelf

/**
 * ShelfQuery — one immutable snapshot of the filters and sort order the shelf is queried with.
 *
 * `history` selects the read-history view. Default `false`.
 */
data class ShelfQuery(
    val libId: Long,
    val search: String,
    val sort: ShelfSort,
    val desc: Boolean,
    val dirRel: String,
    val recursive: Boolean,
    val favOnly: Boolean,
    val readState: Int,
    val history: Boolean = false,
)
