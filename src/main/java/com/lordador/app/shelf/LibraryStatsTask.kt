package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class LibraryStatsTask(private val fid: Long) {
    /**
     * Returns the native stats array for library fid without checking its length.
     */
    suspend fun run(): LongArray = NativeBridge.libraryStats(fid)
}
