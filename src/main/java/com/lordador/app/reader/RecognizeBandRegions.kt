package com.lordador.app.reader

import android.graphics.Bitmap
import android.graphics.RectF

import kotlin.jvm.internal.Ref

/** Recognises each band region directly, appending non-empty results and counting them. */
internal suspend fun recognizeBandRegions(
    bands: List<RectF>, page: Bitmap, sb: StringBuilder, ok: Ref.IntRef,
) {
    for (r in bands) {
        val t = OnDeviceTranslator.recRegion(page, r)
        // Empty results are skipped, so ok counts only the regions that produced text, and their
        // texts are appended with no separator.
        if (t.isNotEmpty()) { sb.append(t); ok.element++ }
    }
}
