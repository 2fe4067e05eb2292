package com.lordador.app.shelf

/** A scan progress snapshot. */
data class ScanProgressRow(
    val running: Boolean, val paused: Boolean, val libId: Long,
    val seen: Long, val added: Long, val updated: Long, val removed: Long,
    val dirs: Long = 0,
)
