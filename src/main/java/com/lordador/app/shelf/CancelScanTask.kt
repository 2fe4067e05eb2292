/*
 * Forwards a scan cancel request to native code.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class CancelScanTask {
    suspend fun run() { NativeBridge.scanCancel() }
}
