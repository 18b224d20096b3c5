/*
 * Wraps a Koin view-model lookup as a zero-argument function: each call asks the owner's store for
 * a DocumentViewModel, using the optional qualifier and lazily built parameters.
 */
package app.document.lists

import androidx.lifecycle.ViewModelStoreOwner
import document.viewmodels.DocumentViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Get DocumentViewModel instance for the given owner
 */
class DocumentViewModelProvider (private val owner: ViewModelStoreOwner, private val qualifier: Qualifier?,
        private val parameters: (() -> DefinitionParameters)?) : () -> DocumentViewModel {

    override operator fun invoke() = owner.getViewModel(DocumentViewModel::class, qualifier, parameters)
}
