package com.lordador.app.shelf

/**
 * Being const val, it is inlined, so every using file needs recompiling.
 */
const val HISTORY_MAX = 50L // 历史记录上限
