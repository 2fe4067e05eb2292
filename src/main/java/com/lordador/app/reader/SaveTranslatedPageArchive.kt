/*
 * Saves a page's translations natively, with a model label that names the engines used, and
 * returns the bridge's Boolean result.
 */
package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

import kotlin.jvm.internal.Ref

import org.json.JSONArray

internal suspend fun saveTranslatedPageArchive(
    bookId: Long,
    pageIndex: Int,
    imgHash: String,
    engineTag: Ref.ObjectRef<String>,
    translated: Ref.ObjectRef<List<String>>,
): Boolean {
    // The label gets a prefix only when the engine tag is "local". The OCR part is checked in
    // order: vl first, then npu, then ort, and otherwise the fallback label.
    val model = (if (engineTag.element == "local") "ondevice-llama-cpp-hymt-v1+" else "") +
        (if (OnDeviceTranslator.vl) "ondevice-qnn-htp-vl448-v1"
        else if (OnDeviceTranslator.npu) "ondevice-qnn-htp-2.50-v1"
        else if (OnDeviceTranslator.ort) "ondevice-ort-detrec-v1"
        else "ondevice-ctd+paddleocrvl-v1")
    // The translated list is stored as a JSON array string.
    val translations = JSONArray(translated.element).toString()
    return NativeBridge.saveTextArchive(bookId, pageIndex, imgHash, model, translations)
}
