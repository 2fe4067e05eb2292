package com.lordador.app.shelf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordador.app.core.BookCell
import com.lordador.app.core.CoverStore
import com.lordador.app.core.NativeBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Bumped to restart every cell's cover polling (after failed covers are retried, covers are forgotten or a scan ends). */
val coverRetryGen = mutableStateOf(0)

/** The cover's state (0 pending, 1 working, 2 ready, 3 failed) and, when ready, its bitmap (none when a rescan forgot the file meanwhile). */
suspend fun pollCover(bookId: Long): Pair<Int, Bitmap?> = withContext(Dispatchers.IO) {
    val st = NativeBridge.coverState(bookId)
    st to (if (st == 2) runCatching { NativeBridge.coverFile(bookId).readBytes() }.getOrNull()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } else null)
}

/** The user's hint for an SMB error text. */
fun smbHint(msg: String): String = when {
    msg.contains("Logon failure", true) || msg.contains("password", true) -> "用户名或密码错误（$msg）"
    msg.contains("network name", true) -> "共享名不存在（$msg）"
    msg.contains("connect", true) -> "无法连接主机，检查地址与端口（$msg）"
    else -> msg
}

/** One book of the grid: cover, title, favourite toggle and read-state mark. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CoverCell(
    cell: BookCell, selecting: Boolean, subtitle: String?, selected: Boolean,
    onClick: () -> Unit, onLongPress: () -> Unit, onToggleFav: () -> Unit,
) {
    val slot by produceState(CoverSlot(CoverStore.get(cell.id)), cell.id, coverRetryGen.value) { value = CoverSlot(CoverStore.get(cell.id)); coverPollLoop(this, cell.id) }
    Column(Modifier.padding(4.dp).combinedClickable(onClick = onClick, onLongClick = onLongPress)
        .then(if (selected) Modifier.border(3.dp, MaterialTheme.colorScheme.primary) else Modifier)) {
        Box(Modifier.fillMaxWidth().aspectRatio(0.7f).background(if (slot.unavailable) Color(0xFF5A2A2A) else Color(0xFF33363B))) {
            slot.bmp?.let {
                Image(it.asImageBitmap(), null, Modifier.fillMaxSize().semantics { contentDescription = "封面 ${cell.title}" }, contentScale = ContentScale.Crop)
            }
            if (!selecting) IconButton(onToggleFav, Modifier.align(Alignment.TopEnd).size(32.dp)) {
                Icon(if (cell.favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, if (cell.favorite) "取消收藏" else "收藏", tint = Color(0xFFFF6B81))
            }
            if (cell.readState == 2 || selected) Icon(Icons.Filled.CheckCircle, if (selected) "已选" else "读完",
                Modifier.align(Alignment.BottomEnd).padding(4.dp), tint = if (selected) MaterialTheme.colorScheme.primary else Color(0xFF8BC34A))
            else if (cell.readState == 1) Text("在读", Modifier.align(Alignment.BottomEnd).background(Color(0xCC1565C0)).padding(horizontal = 4.dp),
                color = Color.White, fontSize = 10.sp)
        }
        Text(cell.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        subtitle?.let { Text(it, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}
