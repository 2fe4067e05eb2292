package com.lordador.app.core

import com.lordador.app.util.AppContextHolder
import org.json.JSONObject
import java.io.File

/** The app's settings: string values in one JSON file in the files dir, kept after [save]. */
object CsSettings {
    private var file: File? = null
    private var values = JSONObject()

    @Synchronized private fun values(): JSONObject {
        val f = File(AppContextHolder.app.filesDir, "settings.json")
        if (f != file) { file = f; values = runCatching { JSONObject(f.readText()) }.getOrDefault(JSONObject()) }
        return values
    }

    @Synchronized fun get(key: String, default: String): String = values().optString(key, default)
    @Synchronized fun set(key: String, value: String) { values().put(key, value) }
    @Synchronized fun save() { values(); file!!.writeText(values.toString()) }
}
