/*
 * Holds the reader screen's small composable pieces as lambda values in one object: white-tinted
 * toolbar icons, a progress row for a page still being translated, and fixed text labels for
 * buttons, titles and dialogs. Values typed with a RowScope receiver fit a button's content slot,
 * while the untyped ones are plain composable lambdas for title or icon slots. Each piece takes no
 * parameters, so every caller gets the same look and text.
 */
package com.lordador.app.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every member is a val on an object, so each lambda is created once, when the object is first
 * used, and callers pass that same instance on every recomposition.
 */
internal object ReaderScreenSingletons {
    /**
     * Progress row for a page whose translation is still running. The white text and tints here
     * assume a dark overlay behind them.
     */
    internal val translatingRow = @Composable {
        // Start arrangement keeps the ring and label at the leading edge, and CenterVertically
        // lines up their centres even though their heights differ.
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // A 12dp ring with a 1.5dp stroke stays level with the 11sp label beside it.
            CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 1.5.dp)
            // The 6dp gap separates the ring from the label text.
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = "翻译中…", color = Color.White, fontSize = 11.sp)
        }
    }

    /**
     * AutoMirrored icons flip in a right-to-left layout direction, so the arrow keeps pointing
     * backwards there.
     */
    internal val backIcon = @Composable {
        // The content description is what screen readers announce, since the icon shows no text.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White)
    }

    /**
     * With no modifier, this icon takes the Material default icon size, as do the bookmark and
     * settings icons below.
     */
    internal val rotateIcon = @Composable {
        Icon(imageVector = Icons.Filled.RotateRight, contentDescription = "旋转", tint = Color.White)
    }

    internal val bookmarkIcon = @Composable {
        Icon(imageVector = Icons.Filled.BookmarkBorder, contentDescription = "书签", tint = Color.White)
    }

    internal val settingsIcon = @Composable {
        Icon(imageVector = Icons.Filled.Settings, contentDescription = "阅读设置", tint = Color.White)
    }

    /**
     * The RowScope receiver matches a Material3 button's content parameter, so this can be passed
     * directly as content.
     */
    internal val doneLabel: @Composable RowScope.() -> Unit = {
        Text(text = "完成", textAlign = null, textDecoration = null)
    }

    /**
     * Untyped, this is a plain composable lambda, which fits a title slot that has no RowScope
     * receiver.
     */
    internal val settingsTitle = @Composable {
        // A null textAlign or textDecoration falls back to the surrounding text style.
        Text(text = "阅读设置", textAlign = null, textDecoration = null)
    }

    /**
     * This label and retranslateCurrentPageLabel show the same text but are separate values, so
     * editing one leaves the other unchanged.
     */
    internal val retranslatePageLabel: @Composable RowScope.() -> Unit = {
        Text(text = "重译当前页", textAlign = null, textDecoration = null)
    }

    internal val thisPageOnlyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "仅本页", textAlign = null, textDecoration = null)
    }

    /**
     * Three values here show the same cancel text; each dialog uses its own, so they can be
     * changed one at a time.
     */
    internal val translateCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消", textAlign = null, textDecoration = null)
    }

    internal val bookTranslatedCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消", textAlign = null, textDecoration = null)
    }

    /**
     * Shares its text with translatedTitle while remaining a separate value.
     */
    internal val translateTitle = @Composable {
        Text(text = "翻译", textAlign = null, textDecoration = null)
    }

    internal val retranslateBookPageLabel: @Composable RowScope.() -> Unit = {
        Text(text = "重译本页", textAlign = null, textDecoration = null)
    }

    /**
     * The longer label states in its own text that closing also stops the background queue, unlike
     * closeBookTranslateLabel.
     */
    internal val stopBookTranslateLabel: @Composable RowScope.() -> Unit = {
        Text(text = "关闭本册翻译（停止后台队列）", textAlign = null, textDecoration = null)
    }

    internal val translatedCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消", textAlign = null, textDecoration = null)
    }

    internal val closeBookTranslateLabel: @Composable RowScope.() -> Unit = {
        Text(text = "关闭本册翻译", textAlign = null, textDecoration = null)
    }

    internal val translatedTitle = @Composable {
        Text(text = "翻译", textAlign = null, textDecoration = null)
    }

    internal val retranslateCurrentPageLabel: @Composable RowScope.() -> Unit = {
        Text(text = "重译当前页", textAlign = null, textDecoration = null)
    }

    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "关闭", textAlign = null, textDecoration = null)
    }

    internal val bookmarksText = @Composable {
        Text(text = "书签", textAlign = null, textDecoration = null)
    }

    /**
     * At 16dp this icon is smaller than the other icons, which keep the default size.
     */
    internal val deleteIcon = @Composable {
        // No tint is given, so this icon takes the ambient content colour instead of white.
        Icon(imageVector = Icons.Filled.Delete, contentDescription = "删除", modifier = Modifier.size(16.dp))
    }
}
