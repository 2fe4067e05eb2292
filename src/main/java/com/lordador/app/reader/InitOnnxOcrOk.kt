package com.lordador.app.reader

// Init the in-process OnnxOcr; returns false (not a crash) if init throws.
fun initOnnxOcrOk(): Boolean = try { OnnxOcr.init() } catch (_: Throwable) { false }
