/*
 * Runs the native reset on coreDispatcher, then resumes on the caller's context to increment
 * coverRetryGen and toast the result.
 */
package com.lordador.app.shelf

import android.content.Context
import android.widget.Toast

import com.lordador.app.core.NativeBridge
import com.lordador.app.core.coreDispatcher

import kotlinx.coroutines.withContext

/**
 * 重置失败封面并重新排队，在 core 线程上执行。
 */
internal suspend fun retryCovers(ctx: Context) {
    val n = withContext(coreDispatcher) { NativeBridge.retryFailedCovers() }
    coverRetryGen.value = coverRetryGen.value + 1
    // A count of zero or less shows the requeue message instead.
    Toast.makeText(
        ctx,
        if (n > 0) "已重置 $n 个失败封面，重新提取中…" else "已重新排队可见封面",
        Toast.LENGTH_SHORT
    ).show()
}
