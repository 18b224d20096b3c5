package com.talberex.search

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import search.SearchViewModel

/**
 * Activity view model lazy
 */
class ActivityViewModelLazy(
    val owner: ViewModelStoreOwner,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> SearchViewModel {
    /**
     * Resolve a SearchViewModel
     */
    override fun invoke(): SearchViewModel = owner.getViewModel<SearchViewModel>(qualifier, parameters)
}
