/*
 * Passes the SMB host, share and credentials to native code and returns its probe result string
 * unchanged.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class SmbProbeTask(
    private val host: String, private val share: String,
    private val user: String, private val pass: String, private val domain: String,
) {
    suspend fun run(): String = NativeBridge.smbProbe(host, share, user, pass, domain)
}
