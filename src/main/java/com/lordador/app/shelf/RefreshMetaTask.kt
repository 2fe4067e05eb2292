/*
 * Calls the native forgetCover for each listed book id, so an empty list does nothing.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class RefreshMetaTask(private val ids: List<Long>) {
    suspend fun run() { ids.forEach { NativeBridge.forgetCover(it) } }
}
