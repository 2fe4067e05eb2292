/*
 * Keeps each book context-menu label, plus an empty slot, as one composable lambda in an object,
 * so every use gets the same instance rather than a new lambda.
 */
package com.lordador.app.shelf

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object BookContextMenuSingletons {
    val unreadLabel: @Composable RowScope.() -> Unit = { Text("未读") }
    val readingLabel: @Composable RowScope.() -> Unit = { Text("在读") }
    val finishedLabel: @Composable RowScope.() -> Unit = { Text("读完") }
    val doneLabel: @Composable RowScope.() -> Unit = { Text("完成") }
    /**
     * Like newTagLabel and readingStatusLabel, this has no RowScope receiver, so it suits slots
     * outside a row.
     */
    val tagLabel: @Composable () -> Unit = { Text("标签") }
    val deleteLabel: @Composable RowScope.() -> Unit = { Text("删除") }
    val newTagLabel: @Composable () -> Unit = { Text("新标签") }
    val addLabel: @Composable RowScope.() -> Unit = { Text("添加") }
    val readingStatusLabel: @Composable () -> Unit = { Text("阅读状态") }
    val emptyContent: @Composable () -> Unit = {}
}
