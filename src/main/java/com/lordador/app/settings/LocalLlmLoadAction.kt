/*
 * Loads the local model on the IO dispatcher from the entered path, writes a success or failure
 * message to status, then calls refreshLocalLlmStatus and clears busy.
 */
package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.core.NativeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun localLlmLoadAction(
    path: MutableState<String>,
    threads: MutableState<String>,
    status: MutableState<String>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
) {
        val ok = withContext(Dispatchers.IO) {
            NativeBridge.llmLocalLoad(
                path.value,
                threads.value.toIntOrNull() ?: 4,
                4096,
            )
        }
        status.value =
            if (ok) {
                "加载成功"
            } else {
                "加载失败（检查路径/存储空间）"
            }
        refreshLocalLlmStatus(scope, path, status)
        busy.value = false
}
