/*
 * Stores a book's whole-book translation flag natively. With the backend engine, it also starts or
 * cancels the shared translation job.
 */
package com.lordador.app.shelf

import com.lordador.app.core.CsSettings
import com.lordador.app.core.NativeBridge
import com.lordador.app.reader.BookTranslateJob

// 整本翻译开关。仅后端引擎时：开则启动整本翻译；关则取消（若正在翻译本书）。
suspend fun setBookTranslate(bookId: Long, on: Boolean, pageCount: Int, startPage: Int) {
    NativeBridge.setBookTranslateEnabled(bookId, on)
    if (CsSettings.get("translate_engine", "sidecar") == "backend") {
        // A negative start page is clamped to 0. When pageCount is 0, turning the flag on only
        // saves it.
        if (on && pageCount > 0) BookTranslateJob.ensureStarted(bookId, pageCount, startPage.coerceAtLeast(0))
        else if (!on && BookTranslateJob.state.value.bookId == bookId) BookTranslateJob.cancel()
    }
}
