/*
 * Cover state for a book: an optional bitmap and an unavailable flag.
 */
package com.lordador.app.shelf

import android.graphics.Bitmap

data class CoverSlot(val bmp: Bitmap? = null, val unavailable: Boolean = false)
