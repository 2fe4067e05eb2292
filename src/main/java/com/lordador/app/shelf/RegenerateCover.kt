/*
 * Clears one book's cover cache through the native bridge; nothing else is refreshed.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

suspend fun regenerateCover(id: Long) {
    NativeBridge.forgetCover(id) // 删本条封面缓存，以便重新生成
}
