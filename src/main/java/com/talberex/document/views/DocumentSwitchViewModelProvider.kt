/*
 * Resolves the DocumentViewModel through Koin, scoped to the given owner's ViewModelStore, each
 * time it is invoked. A null qualifier selects the default definition, and null parameters pass
 * none. As a Function0 it fits anywhere a () -> DocumentViewModel is expected, such as lazy.
 */
package com.talberex.document.views

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import document.viewmodels.DocumentViewModel

class DocumentSwitchViewModelProvider(private val owner: ViewModelStoreOwner, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<DocumentViewModel> {
    override fun invoke(): DocumentViewModel {
        return owner.getViewModel<DocumentViewModel>(qualifier, parameters)
    }
}
