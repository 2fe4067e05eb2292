package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class LibraryStatsTask(private val libId: Long) {
    /**
     * Returns the native stats array for library libId without checking its length.
     */
    suspend fun run(): LongArray = NativeBridge.libraryStats(libId)
}
