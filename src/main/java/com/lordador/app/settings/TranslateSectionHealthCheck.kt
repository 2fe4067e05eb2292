package com.lordador.app.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads urlState inside the IO block; healthState is assigned after withContext returns to the
 * caller's context.
 */
suspend fun translateSectionHealthCheck(urlState: MutableState<String>, healthState: MutableState<String>) {
        // The health text is computed off the main thread from the configured URL.
        healthState.value = withContext(Dispatchers.IO) { translateSectionHealth(urlState) }
}
