/*
 * Hands the source strings to the on-device translator for local translation.
 */
package com.lordador.app.reader

internal suspend fun localTranslateSources(sources: ArrayList<String>): List<String> =
    OnDeviceTranslator.localTranslate(sources)
