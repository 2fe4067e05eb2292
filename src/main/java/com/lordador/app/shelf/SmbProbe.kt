/*
 * Passes SMB connection details straight to the native probe and returns its text result.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

// ===== SMB =====
suspend fun smbProbe(
    host: String,
    share: String,
    user: String,
    pass: String,
    domain: String,
): String {
    return NativeBridge.smbProbe(host, share, user, pass, domain)
}
