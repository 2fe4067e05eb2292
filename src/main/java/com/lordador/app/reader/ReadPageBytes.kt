package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

// Raw archive-page bytes from the native bridge.
fun readPageBytes(bookId: Long, pageIndex: Int): ByteArray? =
    NativeBridge.readPage(bookId, pageIndex)
