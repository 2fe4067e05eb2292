/*
 * Puts the string from NativeBridge.translateHealth(4000) into the state; any throwable instead
 * yields a JSON object with ok false and the JSON-quoted exception message.
 */
package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.core.NativeBridge
import org.json.JSONObject

/**
 * 翻译健康度查询；调用失败时返回 {"ok":false,"error":...}。
 */
internal suspend fun checkTranslateHealth(health: MutableState<String>) {
    health.value = (
        try {
            NativeBridge.translateHealth(4000)
        } catch (t: Throwable) {
            "{\"ok\":false,\"error\":${JSONObject.quote(t.message.toString())}}"
        }
    )
}
