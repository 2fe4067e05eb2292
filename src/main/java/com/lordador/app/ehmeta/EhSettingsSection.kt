package com.lordador.app.ehmeta

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable slot content used by the E-Hentai settings section.
private val importPackageLabel: @Composable RowScope.() -> Unit = { Text("导入数据包") }
private val matchNowLabel: @Composable RowScope.() -> Unit = { Text("立即匹配") }
private val uninstallLabel: @Composable RowScope.() -> Unit = { Text("卸载") }
private val cancelLabel: @Composable RowScope.() -> Unit = { Text("取消") }
/**
 * Unlike the button labels, this has no RowScope receiver, so it fits slots that take a plain
 * composable.
 */
private val customPackageDirLabel: @Composable () -> Unit =
    { Text("自定义数据包目录（可空）") }
private val saveDirLabel: @Composable RowScope.() -> Unit = { Text("保存目录") }
private val uninstallTextButtonLabel: @Composable RowScope.() -> Unit = { Text("卸载") }
private val cancelTextButtonLabel: @Composable RowScope.() -> Unit = { Text("取消") }
private val uninstallConfirmTitle: @Composable () -> Unit = { Text("卸载 E-Hentai 数据？") }
/**
 * The size comes from EhMetaManager.dirSizeBytes() whenever this lambda composes, so the dialog
 * shows the directory size at that moment.
 */
private val uninstallConfirmMessage: @Composable () -> Unit = {
    Text(
        "将删除全部已导入数据（元数据库/索引/匹配结果，约 " + fmtSize(EhMetaManager.dirSizeBytes()) + "）。\n书本与阅读进度不受影响；再次使用需重新导入。",
    )
}
