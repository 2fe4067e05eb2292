/*
 * Starts a native scan of the library with the given id; no state is refreshed here.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

suspend fun rescan(id: Long) {
    NativeBridge.scanStart(id)
}
