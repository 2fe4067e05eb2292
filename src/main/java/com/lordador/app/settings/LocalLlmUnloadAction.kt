/*
 * Unloads the local model on the IO dispatcher, then calls refreshLocalLlmStatus and clears busy
 * in that order, so busy stays set until the refresh call has returned.
 */
package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.core.NativeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun localLlmUnloadAction(
    scope: CoroutineScope,
    path: MutableState<String>,
    status: MutableState<String>,
    busy: MutableState<Boolean>,
) {
        withContext(Dispatchers.IO) { NativeBridge.llmLocalUnload() }
        refreshLocalLlmStatus(scope, path, status)
        busy.value = false
}
