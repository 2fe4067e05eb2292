package com.lordador.app.reader

import android.graphics.Color

// Orders packed colors by their RGB value.
object RgbOrderComparator : Comparator<Int> {
    override fun compare(o: Int, o1: Int): Int {
        // Alpha is discarded, so colors differing only in alpha compare equal.
        val c1 = Color.rgb((o shr 16 and 0xFF), (o shr 8 and 0xFF), (o and 0xFF))
        val c2 = Color.rgb((o1 shr 16 and 0xFF), (o1 shr 8 and 0xFF), (o1 and 0xFF))
        return compareValues(c1, c2)
    }
}
