package com.lordador.app.util

import android.app.Application
import java.io.File

/**
 * 全局 Application 的极薄包装 — 持有 Application 及其 cacheDir。
 */
object AppContextHolder {
    lateinit var app: Application
        private set

    /** `Application.cacheDir` 的直接暴露 */
    lateinit var cacheDir: File
        private set

    /**
     * Call before reading app or cacheDir, or lateinit access throws; calling again replaces both.
     */
    fun init(application: Application) {
        app = application
        cacheDir = application.cacheDir
    }
}
