/*
 * Passes a fixed budget value to the view model's updateBudget when run.
 */
package com.lordador.app.reader

private class BudgetUpdater(private val vm: ReaderViewModel, private val budget: Long) {
    fun run() {
        vm.updateBudget(budget)
    }
}
