/*
 * Asks the model to add an SMB library from the form. An empty result means success: the trimmed
 * host is saved under smb_last_host and onAdded runs. Any other result is shown in msg as a hint.
 */
package com.lordador.app.shelf

import androidx.compose.runtime.MutableState
import com.lordador.app.core.CsSettings

internal suspend fun smbAddAction(model: ShelfViewModel, onAdded: () -> Unit, host: MutableState<String>, share: MutableState<String>, sub: MutableState<String>, user: MutableState<String>, pass: MutableState<String>, domain: MutableState<String>, msg: MutableState<String>, busy: MutableState<Boolean>) {
    // Host, share, sub and domain are trimmed, but user and password are passed exactly as typed.
    val m = model.addSmbLibrary(
        host.value.trim(), share.value.trim(), sub.value.trim(),
        user.value, pass.value, domain.value.trim(),
    )
    if (m.isEmpty()) {
        CsSettings.set("smb_last_host", host.value.trim()); onAdded()
    } else msg.value = smbHint(m)
    busy.value = false
}
