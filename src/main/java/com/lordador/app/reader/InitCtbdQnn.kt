package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

// Init the CTBD detector from `ctbdDir`; returns false (not a crash) if init throws.
fun initCtbdQnn(ctbdDir: String): Boolean =
    try { NativeBridge.ocrInitCtbdQnn(ctbdDir) } catch (_: Throwable) { false }
