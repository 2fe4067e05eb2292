package com.lordador.app.core

import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/** One book of the shelf grid: readState 0 unread, 1 reading, 2 finished; page is the saved one. */
data class BookCell(val id: Long, val title: String, val favorite: Boolean, val readState: Int, val pages: Int, val page: Int)

/** A library: a local folder or `smb://host[:port]/share/sub`. */
data class Library(val id: Long, val name: String, val root: String)

/** The one background thread that engine calls run on. */
val coreDispatcher = Executors.newSingleThreadExecutor { Thread(it, "core").apply { isDaemon = true } }.asCoroutineDispatcher()
