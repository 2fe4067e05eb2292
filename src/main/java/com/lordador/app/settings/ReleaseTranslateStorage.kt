/*
 * Cancels the book translation job, clears native text archives and covers plus the in-memory
 * CoverStore, then on the main thread bumps storageTick, reports the archive count and cover size,
 * and closes the confirmation.
 */
package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.core.CoverStore
import com.lordador.app.core.NativeBridge
import com.lordador.app.reader.BookTranslateJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 释放 native 文本档案与封面缓存，完成后在主线程更新界面状态。
 */
internal suspend fun releaseTranslateStorage(
    coversKb: Long,
    storageTick: MutableState<Int>,
    releaseResult: MutableState<String>,
    confirmRelease: MutableState<Boolean>,
) {
    BookTranslateJob.cancel()
    val books = NativeBridge.clearAllTextArchive()
    NativeBridge.clearAllCovers()
    CoverStore.clear()
    withContext(Dispatchers.Main) {
        storageTick.value = storageTick.value + 1
        // coversKb is reported exactly as passed in; nothing here recomputes it after clearing.
        releaseResult.value = "已释放：翻译档案 $books 本 · 封面 ${coversKb} KB（页面内位图缓存将在离开后失效）"
        confirmRelease.value = false
    }
}
