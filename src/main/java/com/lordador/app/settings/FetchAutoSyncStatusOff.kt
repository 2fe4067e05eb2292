/*
 * Returns the native auto-sync status, passing false where syncSmbStatus passes true.
 */
package com.lordador.app.settings

import com.lordador.app.core.NativeBridge

internal suspend fun fetchAutoSyncStatusOff(): String =
    NativeBridge.autoSyncStatus(false)
