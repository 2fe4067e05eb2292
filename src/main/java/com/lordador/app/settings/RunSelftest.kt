package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import com.lordador.app.core.NativeBridge
import java.io.File

/**
 * Blank or non-numeric scale text falls back to 200,000, and negative numbers pass through
 * unchanged.
 */
internal suspend fun runSelftest(
    selftestScale: MutableState<String>,
    selftestReport: MutableState<String>,
) {
    // Must never blow up the UI: catch everything and isolate the result to this panel.
    selftestReport.value = try {
        val scale = selftestScale.value.toIntOrNull() ?: 200_000
        NativeBridge.selftest(
            scale,
            File(contextCacheDir(), "").absolutePath,
        )
    } catch (t: Throwable) {
        "selftest crashed: ${t.message}"
    }
}
