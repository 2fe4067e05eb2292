/*
 * Draws the tag row at an index of a lazy list, marking it selected when any entry in the UI state
 * shares its rid.
 */
package com.lordador.app.ehmeta

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class PickerAreaItemContent(
    private val items: List<EhTagQuery.TagEntry>,
    private val uiState: EhTagViewModel.UiState,
    private val viewModel: EhTagViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val entry = items[index]
        val isSelected = uiState.selected.any { it.rid == entry.rid }
        // Keyed on the view model and entry, so recomposing the same row reuses one action.
        val action = remember(viewModel, entry) { PickerTagAction(viewModel, entry) }
        TagRow(
            entry = entry,
            isSelected = isSelected,
            onToggle = action,
        )
    }
}
