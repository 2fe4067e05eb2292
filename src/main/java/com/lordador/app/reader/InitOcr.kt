package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

// Load the OCR models from `dir` via the native bridge, optionally on the GPU.
fun initOcr(dir: String, gpu: Boolean): Boolean = NativeBridge.ocrInit(dir, gpu)
