/*
 * Registers the given root as a library in native code and returns its id as-is.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

internal class AddSmbLibraryIdTask(private val root: String) {
    suspend fun run(): Long = NativeBridge.addLibrary(root, true)
}
