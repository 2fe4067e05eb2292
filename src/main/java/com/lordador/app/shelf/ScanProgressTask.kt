/*
 * Returns the native scan progress array without interpreting its contents.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class ScanProgressTask {
    suspend fun run(): LongArray = NativeBridge.scanProgress()
}
