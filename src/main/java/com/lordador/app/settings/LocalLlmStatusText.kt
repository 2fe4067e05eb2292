/*
 * Builds the status text from the native info string, the model path, and either the file size or
 * a not-found note.
 */
package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.core.NativeBridge
import java.io.File

internal fun localLlmStatusText(path: MutableState<String>): String {
    val file = File(path.value)
    val exists = file.isFile
    val info = NativeBridge.llmLocalInfo()
    return buildString {
        append(info)
        append("\n模型: ").append(path.value)
        append(" (")
        if (exists) {
            // Divides the byte count by 1024³, so 2147483648 bytes shows as 2.00 GB.
            append("%.2f GB".format(file.length() / (1024.0 * 1024.0 * 1024.0)))
        } else {
            append("文件不存在")
        }
        append(")")
    }
}
