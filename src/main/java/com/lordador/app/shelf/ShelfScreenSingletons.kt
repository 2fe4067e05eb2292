/*
 * Holds ready-made composable lambdas (icons, fixed texts, list headers and button contents) for
 * the shelf screen and its library, folder, selection and SMB dialogs, so callers can pass them
 * straight into slot parameters. Each value is created once, when the object is first accessed,
 * and then reused as the same instance in every composition, which lets Compose treat the slot
 * argument as unchanged. Receiver types follow the slot they fill: `RowScope` for button contents,
 * `LazyItemScope` for lazy-list items, and plain `() -> Unit` for icons, titles and labels.
 * Colours and typography are read from `MaterialTheme` only when a lambda runs, so they follow the
 * theme in effect at that point. The object holds no mutable state, and its members can be used in
 * any order.
 */
package com.lordador.app.shelf

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CollectionsBookmark
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every member is a `val` of function type, so the lambda bodies run only when a composable
 * invokes them, not when the object is initialised.
 */
object ShelfScreenSingletons {
    internal val librariesIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.CollectionsBookmark, contentDescription = "书库")
    }

    /**
     * `Icons.Filled.Close` is used by four members, each with its own content description or size,
     * so changing one does not affect the others.
     */
    internal val exitHistoryIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "退出浏览历史")
    }

    internal val searchPlaceholder: @Composable () -> Unit = @Composable {
        Text(text = "搜索…")
    }

    /**
     * With a null content description, accessibility services treat the icon as decorative, so the
     * control around it has to supply the label.
     */
    internal val clearSearchIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Close, contentDescription = null)
    }

    internal val searchIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Search, contentDescription = "搜索")
    }

    internal val sortIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Sort, contentDescription = "排序")
    }

    /**
     * The filter action is drawn with the `Visibility` glyph rather than a filter glyph.
     */
    internal val filterIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Visibility, contentDescription = "过滤")
    }

    internal val rescanIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = "重扫")
    }

    /**
     * Uses the same string as `retryCoversText`, so edits to one should be copied to the other.
     */
    internal val retryCoversIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Autorenew, contentDescription = "重提失败封面")
    }

    /**
     * Same `MoreVert` glyph as `moreIcon`, which is labelled differently.
     */
    internal val moreFunctionsIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.MoreVert, contentDescription = "更多功能")
    }

    internal val rescanLibraryText: @Composable () -> Unit = @Composable {
        Text(text = "重扫本库")
    }

    internal val retryCoversText: @Composable () -> Unit = @Composable {
        Text(text = "重提失败封面")
    }

    internal val ehTagsIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Label,
            contentDescription = "E-Hentai 标签检索"
        )
    }

    internal val settingsIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Settings, contentDescription = "设置")
    }

    internal val addLibraryText: @Composable () -> Unit = @Composable {
        Text(text = "添加书库")
    }

    /**
     * Has no description, like `clearSearchIcon`, so the surrounding button provides the
     * accessible text.
     */
    internal val addIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }

    /**
     * The `RowScope` receiver matches a `Button`/`TextButton` content slot. The error colour is
     * looked up from the theme each time the label composes.
     */
    internal val removeConfirmLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = "移除",
            color = MaterialTheme.colorScheme.error
        )
    }

    /**
     * The contents are identical to `renameCancelLabel`, `sharesCancelLabel` and
     * `folderBrowserCancelLabel`, but these are four separate instances, so each dialog can change
     * its wording independently.
     */
    internal val removeCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "取消")
    }

    internal val removeLibraryTitle: @Composable () -> Unit = @Composable {
        Text(text = "移除书库？")
    }

    /**
     * The `LazyItemScope` receiver lets this be passed directly as the content of a lazy-list
     * `item`. The 24.dp/8.dp padding matches `foldersHeader` and `noLibrariesHint`, so these rows
     * line up.
     */
    internal val librariesHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "书库",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * The 11.sp size is fixed rather than taken from the typography scale, though it still scales
     * with the system font size. `removeLabel` uses the same size, so the two read as a pair.
     */
    internal val rescanLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = "重扫",
            fontSize = 11.sp
        )
    }

    internal val removeLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = "移除",
            fontSize = 11.sp
        )
    }

    /**
     * The hint tells users to tap the "添加书库" button, which is the text in `addLibraryText`. If
     * that label changes, this sentence has to change too.
     */
    internal val noLibrariesHint: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "还没有书库。点右下角“添加书库”。",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    internal val historyText: @Composable () -> Unit = @Composable {
        Text(text = "浏览历史")
    }

    internal val historyIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.History, contentDescription = null)
    }

    /**
     * Shows the literal text "≤50". Nothing in this object enforces or computes any limit.
     */
    internal val historyBadge: @Composable () -> Unit = @Composable {
        Text(text = "≤50")
    }

    /**
     * Styled exactly like `librariesHeader`, so the two section headers look the same.
     */
    internal val foldersHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "目录",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
    }

    internal val allFoldersText: @Composable () -> Unit = @Composable {
        Text(text = "<全部>")
    }

    /**
     * At 15.dp this icon is drawn smaller than the Material3 default of 24.dp, so it fits inside a
     * folder row.
     */
    internal val refreshFolderIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "刷新此目录",
            modifier = Modifier.size(15.dp)
        )
    }

    internal val grantAccessLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "去授权")
    }

    /**
     * Shrunk to 18.dp, unlike the other `Close` icons, which keep the default size.
     */
    internal val cancelScanIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "取消",
            modifier = Modifier.size(18.dp)
        )
    }

    internal val translateIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Translate, contentDescription = "翻译")
    }

    /**
     * Forms a pair with `disableTranslateText`. Both refer to the currently selected books.
     */
    internal val enableTranslateText: @Composable () -> Unit = @Composable {
        Text(text = "为选中书籍启用翻译")
    }

    internal val disableTranslateText: @Composable () -> Unit = @Composable {
        Text(text = "关闭选中书籍的翻译")
    }

    internal val moreIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.MoreVert, contentDescription = "更多")
    }

    internal val favoriteIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.FavoriteBorder,
            contentDescription = "收藏"
        )
    }

    internal val markIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.DoneAll, contentDescription = "标记")
    }

    /**
     * This and the next two texts are the three status choices offered next to `markIcon`.
     */
    internal val markUnreadText: @Composable () -> Unit = @Composable {
        Text(text = "标记未读")
    }

    internal val markReadingText: @Composable () -> Unit = @Composable {
        Text(text = "标记在读")
    }

    internal val markFinishedText: @Composable () -> Unit = @Composable {
        Text(text = "标记读完")
    }

    internal val cancelSelectionIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "取消")
    }

    internal val renameCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "取消")
    }

    internal val sharesCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "取消")
    }

    internal val localFolderTab: @Composable () -> Unit = @Composable {
        Text(text = "本机目录")
    }

    internal val smbShareTab: @Composable () -> Unit = @Composable {
        Text(text = "SMB 共享")
    }

    /**
     * This is the only member with more than one child. Because of the `RowScope` receiver, the
     * button lays out the icon, the gap and the text in a horizontal row.
     */
    internal val browseFolderLabel: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Folder,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        // Without this 6.dp gap, the folder icon would sit directly against the text.
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "浏览… 选择文件夹")
    }

    internal val pathLabel: @Composable () -> Unit = @Composable {
        Text(text = "路径")
    }

    internal val addAndScanLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "添加并扫描")
    }

    internal val addressLabel: @Composable () -> Unit = @Composable {
        Text(text = "地址（可整段粘贴）")
    }

    /**
     * The text spells out the expected `host[:端口]` format, but this label does not validate what
     * the user enters.
     */
    internal val hostLabel: @Composable () -> Unit = @Composable {
        Text(text = "主机 host[:端口]（如 192.168.1.10）")
    }

    internal val shareLabel: @Composable () -> Unit = @Composable {
        Text(text = "共享名 share（第一段路径）")
    }

    internal val listSharesLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "列出共享")
    }

    /**
     * The text says an empty sub-directory means the whole share. That meaning has to be
     * implemented by whichever code reads the field.
     */
    internal val subDirLabel: @Composable () -> Unit = @Composable {
        Text(text = "子目录（可留空 = 整个共享）")
    }

    internal val browseLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "浏览…")
    }

    internal val userLabel: @Composable () -> Unit = @Composable {
        Text(text = "用户名")
    }

    /**
     * The hint explains when the domain may be left empty. Parsing the value is left to the
     * caller.
     */
    internal val domainLabel: @Composable () -> Unit = @Composable {
        Text(text = "域（可留空；域账号填 WORKGROUP 或 AD 域名）")
    }

    /**
     * This only supplies the field label. Whether the input is masked depends on the text field
     * that uses it.
     */
    internal val passwordLabel: @Composable () -> Unit = @Composable {
        Text(text = "密码")
    }

    internal val testConnectionLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "测试连接")
    }

    internal val closeLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "关闭")
    }

    internal val chooseShareTitle: @Composable () -> Unit = @Composable {
        Text(text = "选择共享")
    }

    internal val chooseFolderLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "选定此目录")
    }

    internal val folderBrowserCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "取消")
    }

    internal val folderBrowserTitle: @Composable () -> Unit = @Composable {
        Text(text = "浏览目录")
    }

    /**
     * The arrow character is part of the string itself, not a separate icon.
     */
    internal val parentFolderLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "⬆ 上一级")
    }
}
