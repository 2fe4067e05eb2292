/*
 * Sorts packed color ints by red, then green, then blue, ignoring alpha.
 */
package com.lordador.app.reader

import android.graphics.Color

// Orders packed colors by their RGB value.
object RgbOrderComparator : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int {
        // Color.rgb sets alpha to 0xFF, so colors differing only in alpha compare equal.
        val c1 = Color.rgb((a shr 16 and 0xFF), (a shr 8 and 0xFF), (a and 0xFF))
        val c2 = Color.rgb((b shr 16 and 0xFF), (b shr 8 and 0xFF), (b and 0xFF))
        return compareValues(c1, c2)
    }
}
