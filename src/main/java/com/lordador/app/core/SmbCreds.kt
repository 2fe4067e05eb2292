/*
 * Keeps SMB share credentials as a JSON array string under one CsSettings key and passes entries
 * to NativeBridge. add rewrites the stored list and then registers the new entry; registerAll
 * registers every stored one.
 */
package com.lordador.app.core

import org.json.JSONArray
import org.json.JSONObject

/** Persisted SMB credentials (multiple shares), registered with the native engine through NativeBridge. */
object SmbCreds {
    private const val KEY = "smb_creds"
    data class Cfg(val host: String, val share: String, val user: String, val pass: String, val domain: String = "")

    /** Entries parsed before a malformed one are still returned. */
    fun all(): List<Cfg> {
        /**
         * If the settings read throws, an empty array is parsed instead.
         */
        val s = runCatching { CsSettings.get(KEY, "[]") }.getOrDefault("[]")
        val list = ArrayList<Cfg>()
        runCatching {
            val a = JSONArray(s)
            for (i in 0 until a.length()) { val o = a.getJSONObject(i)
                // optString gives an empty string for a missing field, so entries without a domain
                // still load.
                list.add(Cfg(o.optString("host"), o.optString("share"), o.optString("user"), o.optString("pass"), o.optString("domain"))) }
        }
        return list
    }

    private fun save(list: List<Cfg>) {
        val a = JSONArray(); list.forEach { c ->
            a.put(JSONObject().apply { put("host", c.host); put("share", c.share); put("user", c.user); put("pass", c.pass); put("domain", c.domain) }) }
        CsSettings.set(KEY, a.toString()); CsSettings.save()
    }

    fun add(c: Cfg) {
        // An entry with the same host, ignoring case, and the exact same share is replaced, so
        // "NAS"/"media" gives way to "nas"/"media". The new entry goes last.
        save(all().filterNot { it.host.equals(c.host, true) && it.share == c.share } + c)
        register(c)
    }

    fun register(c: Cfg) { NativeBridge.registerSmb(c.host, c.share, c.user, c.pass, c.domain) }
    /**
     * A failed registration is skipped so later entries still register.
     */
    fun registerAll() { all().forEach { runCatching { register(it) } } }
}
