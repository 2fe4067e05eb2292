/*
 * Sealed set of in-app navigation targets; EhTags and Reader carry arguments, Shelf and Settings
 * carry none.
 */
package com.lordador.app.ui

/** 应用内导航目标 */
sealed class Screen {
    data object Shelf : Screen()
    data object Settings : Screen()
    data class EhTags(val rid: Long?, val label: String?) : Screen()
    data class Reader(val bookId: Long, val title: String, val forceTranslate: Boolean) : Screen()
}
