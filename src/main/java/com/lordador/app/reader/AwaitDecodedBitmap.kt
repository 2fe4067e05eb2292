/*
 * Suspends on a decode job and returns its bitmap, possibly null.
 */
package com.lordador.app.reader

import android.graphics.Bitmap
import kotlinx.coroutines.Deferred

private suspend fun awaitDecodedBitmap(job: Deferred<Bitmap?>): Bitmap? = job.await()
