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

@Suppress("FunctionName")
internal object ReaderScreenSingletons {
    /**
     * Progress row for a page whose translation is still running. The white text and tints here
     * assume a dark overlay behind them.
     */
    internal val `lambda$2060440760` = @Composable {
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // A 12dp ring with a 1.5dp stroke stays level with the 11sp label beside it.
            CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 1.5.dp)
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = "翻译中…", color = Color.White, fontSize = 11.sp)

        }

        Unit
    }

    internal val `lambda$-1227190767` = @Composable {
        // The content description is what screen readers announce, since the icon shows no text.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White)

        Unit
    }

    internal val `lambda$1421651017` = @Composable {
        Icon(imageVector = Icons.Filled.RotateRight, contentDescription = "旋转", tint = Color.White)

        Unit
    }

    internal val `lambda$356683786` = @Composable {
        Icon(imageVector = Icons.Filled.BookmarkBorder, contentDescription = "书签", tint = Color.White)

        Unit
    }

    internal val `lambda$-708283445` = @Composable {
        Icon(imageVector = Icons.Filled.Settings, contentDescription = "阅读设置", tint = Color.White)

        Unit
    }

    internal val `lambda$-184263667`: @Composable RowScope.() -> Unit = {
        Text(text = "完成", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-1856654316` = @Composable {
        // A null textAlign or textDecoration falls back to the surrounding text style.
        Text(text = "阅读设置", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-1467202937`: @Composable RowScope.() -> Unit = {
        Text(text = "重译当前页", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$1351649617`: @Composable RowScope.() -> Unit = {
        Text(text = "仅本页", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-306491380`: @Composable RowScope.() -> Unit = {
        Text(text = "取消", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-1707496279`: @Composable RowScope.() -> Unit = {
        Text(text = "取消", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$904752258` = @Composable {
        Text(text = "翻译", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$611643918`: @Composable RowScope.() -> Unit = {
        Text(text = "重译本页", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$1744027191`: @Composable RowScope.() -> Unit = {
        Text(text = "关闭本册翻译（停止后台队列）", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$875135374`: @Composable RowScope.() -> Unit = {
        Text(text = "取消", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-1909224292`: @Composable RowScope.() -> Unit = {
        Text(text = "关闭本册翻译", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-841380697` = @Composable {
        Text(text = "翻译", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$1324634419`: @Composable RowScope.() -> Unit = {
        Text(text = "重译当前页", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-273957429`: @Composable RowScope.() -> Unit = {
        Text(text = "关闭", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-1805430236` = @Composable {
        Text(text = "书签", textAlign = null, textDecoration = null)

        Unit
    }

    internal val `lambda$-1829249761` = @Composable {
        // No tint is given, so this icon takes the ambient content colour instead of white.
        Icon(imageVector = Icons.Filled.Delete, contentDescription = "删除", modifier = Modifier.size(16.dp))

        Unit
    }
}
