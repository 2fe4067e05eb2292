package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

/**
 * Delegates directly, so empty or failed reads behave as readPage does.
 */
internal suspend fun readPageBytes(bookId: Long, pageIndex: Int): ByteArray =
    NativeBridge.readPage(bookId, pageIndex)
