/*
 * Sets the read state of each listed book, then bumps queryVersion once so the shelf reloads.
 */
package com.lordador.app.shelf

import com.lordador.app.core.NativeBridge

suspend fun setReadState(model: ShelfViewModel, ids: List<Long>, state: Int) {
    for (id in ids) NativeBridge.setReadState(id, state)
    model.queryVersion.value++
}
