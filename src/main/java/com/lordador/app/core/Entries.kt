package com.lordador.app.core

import jcifs.CIFSContext
import jcifs.config.PropertyConfiguration
import jcifs.context.BaseContext
import jcifs.smb.NtlmPasswordAuthenticator
import jcifs.smb.SmbFile
import java.io.File
import java.io.InputStream
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

/** A file or folder of a library, local or on an SMB share. */
internal interface Entry {
    val name: String
    val dir: Boolean
    val size: Long
    val mtime: Long
    fun list(): List<Entry>
    fun input(): InputStream
    fun child(rel: String): Entry
    /** The file itself where it is local, else null. */
    val file: File?
}

internal class FileEntry(override val file: File) : Entry {
    override val name: String get() = file.name
    override val dir get() = file.isDirectory
    override val size get() = file.length()
    override val mtime get() = file.lastModified()
    /**
     * listFiles gives null for a non-folder or unreadable folder; orEmpty turns that into an empty
     * list.
     */
    override fun list() = file.listFiles().orEmpty().map { FileEntry(it) }
    override fun input(): InputStream = file.inputStream()
    override fun child(rel: String): Entry = FileEntry(if (rel.isEmpty()) file else File(file, rel))
}

internal class SmbEntry(private val f: SmbFile) : Entry {
    /**
     * jcifs folder names end in '/', which is trimmed so names match the local form.
     */
    override val name: String get() = f.name.trimEnd('/')
    override val dir get() = f.isDirectory
    override val size get() = f.length()
    override val mtime get() = f.lastModified()
    override fun list() = f.listFiles().map { SmbEntry(it) }
    override fun input(): InputStream = f.inputStream
    override fun child(rel: String): Entry {
        if (rel.isEmpty()) return this
        val u = f.url.toString().trimEnd('/') + "/" + rel
        val c = SmbFile(u, f.context)
        // jcifs needs a trailing '/' on a folder URL to list it, so a folder is reopened with the
        // slash added.
        return SmbEntry(if (c.isDirectory) SmbFile("$u/", f.context) else c)
    }
    override val file: File? get() = null
}

/** SMB access with jcifs-ng and the credentials that [NativeBridge.registerSmb] recorded, by host and share. */
internal object Smb {
    private val creds = ConcurrentHashMap<String, Triple<String, String, String>>()

    fun register(host: String, share: String, user: String, pass: String, domain: String) {
        // Host "NAS" with share "comics" gives the key "nas/comics"; registering again overwrites
        // it.
        creds["${host.lowercase()}/$share"] = Triple(user, pass, domain)
    }

    fun context(user: String, pass: String, domain: String): CIFSContext {
        val p = Properties().apply { setProperty("jcifs.smb.client.minVersion", "SMB202"); setProperty("jcifs.smb.client.maxVersion", "SMB311") }
        return BaseContext(PropertyConfiguration(p)).withCredentials(NtlmPasswordAuthenticator(domain, user, pass))
    }

    fun url(host: String, share: String, sub: String = "") =
        "smb://$host/" + listOf(share, sub).map { it.trim('/', '\\').replace('\\', '/') }.filter { it.isNotEmpty() }.joinToString("/") { "$it/" }

    /** The folder at an `smb://host/share/sub` root, with the share's registered credentials. */
    fun root(url: String): Entry {
        val parts = url.removePrefix("smb://").split('/')
        // The lookup uses the URL's first two path parts; an unregistered share connects with
        // empty user, password and domain.
        val (u, p, d) = creds["${parts[0].lowercase()}/${parts.getOrElse(1) { "" }}"] ?: Triple("", "", "")
        return SmbEntry(SmbFile(url.trimEnd('/') + "/", context(u, p, d)))
    }

    fun file(host: String, share: String, sub: String, user: String, pass: String, domain: String) =
        SmbFile(url(host, share, sub), context(user, pass, domain))
}
