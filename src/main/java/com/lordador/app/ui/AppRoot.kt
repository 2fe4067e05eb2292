package com.lordador.app.ui

import android.os.Environment
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordador.app.ehmeta.EhEngine
import com.lordador.app.ehmeta.EhPhase
import com.lordador.app.ehmeta.EhTagScreen
import com.lordador.app.ehmeta.EhTagViewModel
import com.lordador.app.reader.ReaderScreen
import com.lordador.app.reader.ReaderViewModel
import com.lordador.app.settings.SettingsScreen
import com.lordador.app.shelf.ShelfScreen
import com.lordador.app.shelf.ShelfViewModel
import kotlinx.coroutines.delay

@Composable
fun AppRoot(onOpenAllFilesAccess: () -> Unit) {
    var screen by remember { mutableStateOf<Screen>(Screen.Shelf) }
    // The screen the reader was opened from — closing the reader returns here.
    var readerFrom by remember { mutableStateOf<Screen>(Screen.Shelf) }

    // ViewModels shared by all screens.
    val shelf = viewModel<ShelfViewModel>()
    // These are obtained here rather than per screen, so their state survives screen switches.
    val reader = viewModel<ReaderViewModel>()
    val ehTag = viewModel<EhTagViewModel>()

    // The EH tag entry is offered only while the tag engine is ready or matching.
    val ehPhase by EhEngine.phase.collectAsState()
    // Runs once when AppRoot enters composition, not on each recomposition.
    LaunchedEffect(Unit) { EhEngine.refresh() }
    // In any other phase onOpenEhTags is passed as null.
    val ehAvailable = ehPhase is EhPhase.Ready || ehPhase is EhPhase.Matching
    // Closing the reader: refresh the shelf and, when coming from the tag column, its loaded rows.
    val onCloseBook = {
        reader.closeBook()
        shelf.refreshAfterRead()
        if (readerFrom is Screen.EhTags) ehTag.refreshLoadedRows()
        screen = readerFrom
    }
    // Back from full Settings → the shelf.
    val onBackFromSettings: () -> Unit = { screen = Screen.Shelf }

    // System back: the reader closes to where it came from; Settings and the EH tag screen go to the shelf.
    BackHandler(enabled = screen is Screen.Reader) { onCloseBook() }
    // Only one of these handlers is enabled at a time, because screen holds a single value. On the
    // shelf none is enabled, so system back goes to the activity.
    BackHandler(enabled = screen is Screen.Settings) { onBackFromSettings() }
    BackHandler(enabled = screen is Screen.EhTags) { screen = Screen.Shelf }

    // Polled every 2 s so the all-files permission state stays current.
    var hasAllFiles by remember { mutableStateOf(Environment.isExternalStorageManager()) }
    // Keyed on Unit, so the loop runs for as long as AppRoot stays composed and is cancelled when
    // it leaves.
    LaunchedEffect(Unit) {
        while (true) {
            hasAllFiles = Environment.isExternalStorageManager()
            delay(2000)
        }
    }
    AnimatedContent(
        targetState = screen,
        transitionSpec = {
            if (targetState is Screen.Reader) {
                fadeIn(tween(180)).togetherWith(fadeOut(tween(180)))
            } else {
                fadeIn(tween(180)).togetherWith(fadeOut(tween(180)))
            }
        },
        label = "screen",
    ) { s ->
        when (s) {
            Screen.Shelf -> ShelfScreen(
                vm = shelf,
                hasAllFiles = hasAllFiles,
                onOpenAllFilesAccess = onOpenAllFilesAccess,
                onOpenSettings = { screen = Screen.Settings },
                onOpenBook = { bookId, title, forceTranslate -> readerFrom = Screen.Shelf; screen = Screen.Reader(bookId, title, forceTranslate) },
                onOpenEhTags = if (ehAvailable) { { rid: Long, label: String -> screen = Screen.EhTags(rid, label) } } else null,
            )
            is Screen.Reader -> {
                // Open the requested book unless the reader already shows it.
                val opened by reader.open.collectAsState()
                // Keyed on bookId, so this runs only when a different book is requested. When the
                // reader already shows that book, nothing is reopened and it stays as it was.
                LaunchedEffect(s.bookId) {
                    if (opened.bookId != s.bookId) reader.openBook(s.bookId, s.title, s.forceTranslate)
                }
                ReaderScreen(vm = reader, onClose = onCloseBook)
            }
            Screen.Settings -> SettingsScreen(onBack = onBackFromSettings)
            is Screen.EhTags -> EhTagScreen(
                vm = ehTag,
                shelf = shelf,
                initialRid = s.rid,
                onBack = { screen = Screen.Shelf },
                onOpenBook = { bookId, title, forceTranslate -> readerFrom = Screen.EhTags(null, s.label); screen = Screen.Reader(bookId, title, forceTranslate) },
            )
        }
    }
}
