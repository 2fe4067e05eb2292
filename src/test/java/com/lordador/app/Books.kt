/*
 * Builds test fixtures on disk: small PNG pages, ZIP archives and stored RAR archives written from
 * a name-to-bytes map, plus a temporary library folder that mixes them. library() calls the other
 * builders, and the tests' expected titles, page counts and pixel colours rely on its layout.
 */
package com.lordador.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A PNG of one colour, [w] x [h]; a darker band marks the left half so halves can be told apart. */
fun png(w: Int, h: Int, color: Int): ByteArray {
    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    b.eraseColor(color)
    // The black band covers only the top tenth of the left half. A pixel lower down or on the
    // right, such as (30, 30) in a 40 x 60 page, still reads the fill colour.
    Canvas(b).drawRect(0f, 0f, w / 2f, h / 10f, Paint().apply { this.color = Color.BLACK })
    return ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

fun zip(f: File, pages: Map<String, ByteArray>) = ZipOutputStream(f.outputStream()).use { z ->
    pages.forEach { (n, b) -> z.putNextEntry(ZipEntry(n)); z.write(b); z.closeEntry() }
}

/** A RAR 4 archive with stored (uncompressed) files. */
fun rar(f: File, pages: Map<String, ByteArray>) {
    fun block(type: Int, flags: Int, body: ByteArray, data: ByteArray = ByteArray(0)): ByteArray {
        val head = ByteBuffer.allocate(5 + body.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(type.toByte()).putShort(flags.toShort()).putShort((7 + body.size).toShort()).put(body).array()
        // Each block's check value is the low 16 bits of the CRC32 of the header bytes after it.
        // The stored size 7 + body counts those two check bytes plus the five header bytes.
        val crc = CRC32().apply { update(head) }.value.toInt() and 0xFFFF
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(crc.toShort()).array() + head + data
    }
    var out = byteArrayOf(0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00) + block(0x73, 0, ByteArray(6))
    pages.forEach { (n, b) ->
        val name = n.toByteArray()
        val body = ByteBuffer.allocate(25 + name.size).order(ByteOrder.LITTLE_ENDIAN).putInt(b.size).putInt(b.size).put(0)
            .putInt(CRC32().apply { update(b) }.value.toInt()).putInt(0x5A210000).put(29).put(0x30).putShort(name.size.toShort()).putInt(0x20).put(name).array()
        out += block(0x74, 0x8000, body, b)
    }
    f.writeBytes(out + block(0x7b, 0x4000, ByteArray(0)))
}

/** A folder with two .cbz, one .rar, one folder of images and one file that is no book. */
fun library(): File {
    val d = Files.createTempDirectory("lib").toFile()
    // Alpha's pages are stored in the order p10, p2, p1. A reader that orders pages by number must
    // therefore return blue, green, red.
    zip(File(d, "Alpha.cbz"), mapOf("p10.png" to png(40, 60, Color.RED), "p2.png" to png(40, 60, Color.GREEN), "p1.png" to png(40, 60, Color.BLUE)))
    File(d, "sub").mkdirs()
    zip(File(d, "sub/Beta.cbz"), mapOf("1.png" to png(40, 60, Color.YELLOW), "notes.txt" to "x".toByteArray()))
    rar(File(d, "Gamma.rar"), mapOf("a.png" to png(40, 60, Color.CYAN), "b.png" to png(40, 60, Color.MAGENTA)))
    File(d, "Delta").mkdirs()
    (1..4).forEach { File(d, "Delta/$it.png").writeBytes(png(40, 60, Color.GRAY)) }
    File(d, "readme.txt").writeText("no book")
    return d
}
