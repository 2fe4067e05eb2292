package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

import org.json.JSONArray

// Persist the backend page's text array through the native bridge under its pipeline.
fun saveBackendArchive(bookId: Long, pageIndex: Int, hash: String, bp: OnDeviceTranslator.BackendPage,
                       arr: JSONArray): Boolean =
    NativeBridge.saveTextArchive(bookId, pageIndex, hash, bp.pipeline, arr.toString())
