/*
 * Fetches the glossary as a string directly from the native bridge.
 */
package com.lordador.app.reader

import com.lordador.app.core.NativeBridge

internal suspend fun loadGlossary(): String = NativeBridge.glossary()
