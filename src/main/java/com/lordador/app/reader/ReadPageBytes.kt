package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

// Raw archive-page bytes from the native bridge.
/**
 * Delegates directly, so empty or failed reads behave as readPage does.
 */
internal suspend fun readPageBytes(bookId: Long, pageIndex: Int): ByteArray =
    NativeBridge.readPage(bookId, pageIndex)
