/*
 * Copies a book's name to the clipboard and reports the result with a toast.
 */
package com.lordador.app.shelf

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.lordador.app.core.BookCell
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copyBookName(ctx: Context, clipboard: ClipboardManager, cell: BookCell) {
    // The native lookup runs on the IO dispatcher; the clipboard and toast calls after it run back
    // on the caller's context.
    val name = withContext(Dispatchers.IO) { fetchBookName(cell) }
    // An empty or whitespace-only name counts as a failure and leaves the clipboard unchanged.
    if (name.isBlank()) {
        Toast.makeText(ctx, "导出失败：书名缺失", Toast.LENGTH_SHORT).show()
    } else {
        clipboard.setText(AnnotatedString(name))
        Log.i("ShelfExport", "书名已复制: $name")
        Toast.makeText(ctx, "已复制书名：$name", Toast.LENGTH_SHORT).show()
    }
}
