package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

// Init the QNN vision-language OCR from `vlDir`; returns false (not a crash) if init throws.
fun initQnnVl(vlDir: String): Boolean =
    try { NativeBridge.ocrInitQnnVl(vlDir) } catch (_: Throwable) { false }
