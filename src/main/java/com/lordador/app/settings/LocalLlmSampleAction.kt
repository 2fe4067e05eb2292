/*
 * Times one fixed translation request against the local model, loading the model first if it is
 * not loaded yet. It appends the elapsed milliseconds to the sample text, then calls
 * refreshLocalLlmStatus and clears busy.
 */
package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.core.NativeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun localLlmSampleAction(
    path: MutableState<String>,
    threads: MutableState<String>,
    sample: MutableState<String>,
    scope: CoroutineScope,
    status: MutableState<String>,
    busy: MutableState<Boolean>,
) {
        // Timing starts before the possible load, so a first run counts model loading time in the
        // reported milliseconds.
        val t0 = System.nanoTime()
        val out = withContext(Dispatchers.IO) {
            if (!NativeBridge.llmLocalLoaded()) {
                val ok = NativeBridge.llmLocalLoad(
                    path.value,
                    threads.value.toIntOrNull() ?: 4,
                    4096,
                )
                // A failed load returns a placeholder string as the output and skips the chat
                // call.
                if (!ok) return@withContext "（模型未加载）"
            }
            NativeBridge.llmLocalChat(
                "你是一个轻小说翻译模型，可以流畅通顺地以日本轻小说的风格将日文翻译成简体中文，并联系上下文正确使用人称代词，不擅自添加原文中没有的代词。",
                "1. あっ、先輩！おはようございます！\n" +
                    "2. だって今日は特別な日ですから！",
                200,
                0.7f,
                0.8f,
                20,
            )
        }
        val ms = (System.nanoTime() - t0) / 1_000_000.0
        sample.value = out + "\n（${String.format("%.0f", ms)} ms）"
        refreshLocalLlmStatus(scope, path, status)
        busy.value = false
}
