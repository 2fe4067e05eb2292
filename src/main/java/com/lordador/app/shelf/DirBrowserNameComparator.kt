/*
 * Sorts names alphabetically without regard to case; names that differ only in case compare as
 * equal.
 */
package com.lordador.app.shelf

import java.util.Comparator

class DirBrowserNameComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int =
        a.lowercase().compareTo(b.lowercase())
}
