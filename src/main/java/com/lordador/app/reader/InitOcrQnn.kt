package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

// Init the QNN OCR from `qnnDir` and `dataDir`; returns false (not a crash) if init throws
// or `dataDir` is null.
fun initOcrQnn(qnnDir: String, dataDir: String?): Boolean =
    try { NativeBridge.ocrInitQnn(qnnDir, dataDir!!) } catch (_: Throwable) { false }
