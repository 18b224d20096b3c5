/*
 * A function object that gets MainViewModel for the owner through Koin's getViewModel, with the
 * optional qualifier and parameters. Repeated calls on the same owner return the instance kept in
 * its ViewModelStore.
 */
package com.talberex.home.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import app.home.MainViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> MainViewModel {
    override fun invoke(): MainViewModel = owner.getViewModel(MainViewModel::class, qualifier, parameters)
}
