/*
 * Normalizes the stored backend address, fetches its /health endpoint and returns the first 220
 * characters of the reply, or a readable message when the address is empty or anything fails.
 */
package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.reader.OnDeviceTranslator
import java.net.HttpURLConnection
import java.net.URL

/**
 * 后端连通检查：直连后端 /health，返回响应的前 220 个字符。
 */
internal suspend fun checkBackendHealth(backend: MutableState<String>): String {
    val base = OnDeviceTranslator.normalizedBackend(backend.value)
    if (base.isEmpty()) return "请先填写后端地址（Mac 的局域网 IP:8787；USB 可用 adb reverse tcp:8787 后填 http://127.0.0.1:8787）"
    return try {
        val conn = (URL("$base/health").openConnection() as HttpURLConnection).apply {
            connectTimeout = 3000; readTimeout = 3000
        }
        // disconnect runs even when reading throws, and that exception still reaches the outer
        // catch.
        val body = try { conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) } } finally { conn.disconnect() }
        body.take(220)
    } catch (t: Throwable) { "连接失败: ${t.message}" }
}
