package com.lordador.app.shelf

/**
 * Returns true for zero and positive integers, false for negatives.
 */
private suspend fun isNonNegative(i: Int): Boolean {
    return i >= 0
}
