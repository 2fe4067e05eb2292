package com.lordador.app.reader

import android.graphics.Bitmap

// Detect all text boxes on a page bitmap.
fun detectPageBoxes(bitmap: Bitmap): List<OnnxOcr.Box> =
    OnnxOcr.detect(bitmap)
