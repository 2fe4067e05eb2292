/*
 * Renders a settings panel for the gallery metadata feature, letting the user pick a package
 * directory, import the package, run matching and uninstall all imported data. The current engine
 * phase is observed as state, while the directory text, status message and confirm-dialog flag are
 * local remembered state. Each long action runs off the main thread through the shared run helper,
 * and its returned string becomes the status message. Uninstall only happens after the
 * confirmation dialog is accepted.
 */
package com.lordador.app.ehmeta

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lordador.app.core.CsSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Composable slot content used by the E-Hentai settings section.
private val importPackageLabel: @Composable RowScope.() -> Unit = { Text("导入数据包") }
private val matchNowLabel: @Composable RowScope.() -> Unit = { Text("立即匹配") }
private val uninstallLabel: @Composable RowScope.() -> Unit = { Text("卸载") }
private val cancelLabel: @Composable RowScope.() -> Unit = { Text("取消") }
private val customPackageDirLabel: @Composable () -> Unit =
    { Text("自定义数据包目录（可空）") }
private val saveDirLabel: @Composable RowScope.() -> Unit = { Text("保存目录") }
private val uninstallTextButtonLabel: @Composable RowScope.() -> Unit = { Text("卸载") }
private val cancelTextButtonLabel: @Composable RowScope.() -> Unit = { Text("取消") }
private val uninstallConfirmTitle: @Composable () -> Unit = { Text("卸载 E-Hentai 数据？") }
/**
 * The size in this message is read through EhMetaManager.dirSizeBytes whenever the dialog text is
 * composed, so it reflects the data size at the time the dialog opens.
 */
private val uninstallConfirmMessage: @Composable () -> Unit = {
    Text(
        "将删除全部已导入数据（元数据库/索引/匹配结果，约 " + fmtSize(EhMetaManager.dirSizeBytes()) + "）。\n书本与阅读进度不受影响；再次使用需重新导入。",
    )
}

/** The settings' E-Hentai section: the package dir, import, match and uninstall. */
@Composable
fun EhSettingsSection() {
    // The status line shows only the simple class name of the current phase value, so it changes
    // whenever the engine emits a phase of a different type.
    val phase by EhEngine.phase.collectAsState()
    // The directory is read from settings once per composition lifetime; edits stay local until
    // the save button writes them back.
    val dir = remember { mutableStateOf(CsSettings.get("eh_package_dir", "")) }
    var msg by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Launches on the composition's scope, so the job is cancelled if the section leaves
    // composition; the block runs on the IO dispatcher and its result replaces msg back on the
    // caller's context.
    fun run(block: () -> String) { scope.launch { msg = withContext(Dispatchers.IO) { block() } } }
    Column(Modifier.padding(16.dp)) {
        Text("E-Hentai 元数据", style = MaterialTheme.typography.titleMedium)
        Text("状态：" + phase.javaClass.simpleName, style = MaterialTheme.typography.bodySmall)
        OutlinedTextField(dir.value, { dir.value = it }, Modifier.fillMaxWidth(), label = customPackageDirLabel, singleLine = true)
        Row {
            // The trimmed value is stored, then save persists it.
            TextButton({ CsSettings.set("eh_package_dir", dir.value.trim()); CsSettings.save() }, content = saveDirLabel)
            // A non-empty result from import is shown as it stands; only an empty result is
            // replaced by the fixed success text.
            TextButton({ run { EhMetaManager.import().ifEmpty { "已导入" } } }, content = importPackageLabel)
            // The count returned by match is put straight into the message.
            TextButton({ run { "已匹配 ${EhMetaManager.match()} 本" } }, content = matchNowLabel)
            TextButton({ confirm = true }, content = uninstallLabel)
        }
        // Nothing shows until an action has produced a message.
        if (msg.isNotEmpty()) Text(msg, style = MaterialTheme.typography.bodySmall)
    }
    HorizontalDivider()
    // The confirm button closes the dialog before starting the uninstall, and tapping outside the
    // dialog also closes it without uninstalling.
    if (confirm) AlertDialog({ confirm = false }, title = uninstallConfirmTitle, text = uninstallConfirmMessage,
        confirmButton = { TextButton({ confirm = false; run { EhMetaManager.uninstall(); "已卸载" } }, content = uninstallTextButtonLabel) },
        dismissButton = { TextButton({ confirm = false }, content = cancelTextButtonLabel) })
}
