/*
 * Lists an SMB host's shares as JSON text, turning any Throwable into the same fixed error object.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

suspend fun listSmbShares(host: String, user: String, pass: String, domain: String): String =
    try {
        NativeBridge.smbShares(host, user, pass, domain)
    } catch (t: Throwable) {
        """{"error":"调用失败"}"""
    }
