/*
 * Runs one book-wide translation at a time in a process-wide IO scope and publishes its progress
 * as State. ensureStarted replaces any other book's job, and cancel resets the state to empty.
 */
package com.lordador.app.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** The background translation of a whole book (backend engine), from a page to the end and round to it. */
object BookTranslateJob {
    data class State(val bookId: Long = 0L, val done: Int = 0, val total: Int = 0, val running: Boolean = false)

    private val flow = MutableStateFlow(State())
    val state: StateFlow<State> = flow
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    @Synchronized fun ensureStarted(bookId: Long, pageCount: Int, startPage: Int) {
        // A second call for the book already running keeps its job and its count.
        if (flow.value.bookId == bookId && flow.value.running) return
        job?.cancel()
        flow.value = State(bookId, 0, pageCount, true)
        job = scope.launch {
            // Visits pages from startPage to the end, then wraps round from 0, e.g. start 3 of 5
            // gives 3, 4, 0, 1, 2.
            for (p in (startPage until pageCount) + (0 until minOf(startPage, pageCount))) {
                if (!isActive) return@launch
                OnDeviceTranslator.translatePage(bookId, p, false)
                // Checked under the object's lock, so a cancelled job cannot overwrite the State
                // that cancel or a new start has just published.
                synchronized(this@BookTranslateJob) { if (isActive) flow.value = flow.value.copy(done = flow.value.done + 1) }
            }
            synchronized(this@BookTranslateJob) { if (isActive) flow.value = flow.value.copy(running = false) }
        }
    }

    @Synchronized fun cancel() { job?.cancel(); job = null; flow.value = State() }
}
