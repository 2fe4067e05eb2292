/*
 * Tests the SMB settings without adding a library. An empty result clears msg, and any other
 * result is shown as a hint. busy is cleared afterwards. Host, share and domain are trimmed; the
 * credentials are not.
 */
package com.lordador.app.shelf

import androidx.compose.runtime.MutableState

internal suspend fun smbProbeAction(model: ShelfViewModel, host: MutableState<String>, share: MutableState<String>, user: MutableState<String>, pass: MutableState<String>, domain: MutableState<String>, msg: MutableState<String>, busy: MutableState<Boolean>) {
    val m = model.smbProbe(host.value.trim(), share.value.trim(), user.value, pass.value, domain.value.trim())
    msg.value = if (m.isEmpty()) "" else smbHint(m); busy.value = false
}
