package com.lordador.app.reader

// Init the in-process OnnxOcr; returns false (not a crash) if init throws.
fun initOnnxOcrOrt(): Boolean = try { OnnxOcr.init() } catch (_: Throwable) { false }
