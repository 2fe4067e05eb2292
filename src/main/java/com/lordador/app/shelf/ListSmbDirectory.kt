/*
 * Lists the SMB directory whose path is currently held in cur and returns the native bridge's JSON
 * text.
 */
package com.lordador.app.shelf

import androidx.compose.runtime.MutableState
import com.lordador.app.core.NativeBridge

suspend fun listSmbDirectory(
    host: String,
    share: String,
    user: String,
    pass: String,
    domain: String,
    cur: MutableState<String>
): String = try {
    // Any Throwable becomes a fixed JSON error object, so the caller always receives a string.
    NativeBridge.smbList(host, share, cur.value, user, pass, domain)
} catch (t: Throwable) {
    """{"error":"调用失败"}"""
}
