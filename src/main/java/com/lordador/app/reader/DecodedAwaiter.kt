/*
 * Suspends until the given deferred decode finishes, then returns its bitmap, which may be null.
 */
package com.lordador.app.reader

import android.graphics.Bitmap
import kotlinx.coroutines.Deferred

private class DecodedAwaiter(private val job: Deferred<Bitmap?>) {
    suspend fun run(): Bitmap? = job.await()
}
