/*
 * Forwards to AppContextHolder.init, which must run before its lateinit properties are read.
 */
@file:JvmName("AppContextHolderKt")

package com.lordador.app.util

import android.app.Application

fun initAppContext(app: Application) = AppContextHolder.init(app)
