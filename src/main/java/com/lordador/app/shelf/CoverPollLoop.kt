/*
 * Polls for a book's cover and writes each result into a produceState slot until a bitmap arrives.
 * Status 2 with a bitmap is cached in CoverStore and ends the loop. Status 3 marks the cover
 * unavailable and retries after 30 s, and any other status retries with backoff.
 */
package com.lordador.app.shelf

import androidx.compose.runtime.ProduceStateScope
import com.lordador.app.core.CoverStore
import kotlinx.coroutines.delay

internal suspend fun coverPollLoop(scope: ProduceStateScope<CoverSlot>, bookId: Long) {
    if (scope.value.bmp != null) return
    var attempt = 0
    var r = pollCover(bookId)
    while (true) {
        val st = r.first; val bmp = r.second
        if (st == 2 && bmp != null) { CoverStore.put(bookId, bmp); scope.value = CoverSlot(bmp); return }
        if (st == 3) { scope.value = CoverSlot(unavailable = true); delay(30_000) }
        else {
            // Attempts are counted only on this branch, so a status 3 wait does not lengthen later
            // delays. Attempts 1–5 wait 80 ms, 6–20 wait 1 s, and later ones wait 5 s.
            scope.value = CoverSlot(unavailable = false); attempt++
            // Poll quickly at first, then back off as attempts accumulate
            delay(if (attempt <= 5) 80L else if (attempt <= 20) 1_000L else 5_000L)
        }
        // The loop stops without polling again if the slot already holds a bitmap.
        if (scope.value.bmp != null) return; r = pollCover(bookId)
    }
}
