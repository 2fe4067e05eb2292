package com.lordador.app.ehmeta

import kotlinx.coroutines.flow.FlowCollector

internal class ResultsAreaLoadMoreCollector(
    private val viewModel: EhTagViewModel,
) : FlowCollector<Pair<Int, Int>> {
    // Requests the next page once the last visible index is within 24 items of the end.
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisible, total) = value
        // A negative index or an empty result list never triggers loading.
        if (lastVisible < 0 || total <= 0) return
        // With total 100, loading starts once lastVisible reaches 76.
        if (lastVisible >= total - 24) {
            viewModel.loadMore()
        }
    }
}
