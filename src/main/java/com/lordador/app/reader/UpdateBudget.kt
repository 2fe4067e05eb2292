/*
 * Passes a new budget value through to the view model.
 */
package com.lordador.app.reader

internal fun updateBudget(vm: ReaderViewModel, budget: Long) {
    vm.updateBudget(budget)
}
