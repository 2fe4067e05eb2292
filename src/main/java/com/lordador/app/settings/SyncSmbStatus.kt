/*
 * Fetches the auto-sync status with true on coreDispatcher, then, back on the caller's context,
 * stores the text and clears the busy flag.
 */
package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.core.NativeBridge
import com.lordador.app.core.coreDispatcher
import kotlinx.coroutines.withContext

/**
 * 同步按钮：在 core 分发器上请求刷新同步状态，完成后更新状态并结束忙碌标记。
 */
internal suspend fun syncSmbStatus(status: MutableState<String>, busy: MutableState<Boolean>) {
    val text = withContext(coreDispatcher) {
        NativeBridge.autoSyncStatus(true)
    }
    status.value = text; busy.value = false
}
