/*
 * Forwards the paused flag to the native scan pause call.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class PauseScanTask(private val paused: Boolean) {
    suspend fun run() { NativeBridge.scanPause(paused) }
}
