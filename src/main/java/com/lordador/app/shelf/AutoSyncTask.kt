/*
 * Runs a native auto-sync and wraps any thrown exception in a failed Result.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class AutoSyncTask {
    suspend fun run(): Result<String> = runCatching { NativeBridge.autoSync(true) }
}
