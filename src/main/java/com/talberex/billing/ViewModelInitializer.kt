/*
 * Wraps a Koin view-model lookup as a function object: each invoke asks Koin for the
 * PurchaseViewModel tied to the owner's store, using the stored qualifier and parameters, either
 * of which may be null.
 */
package com.talberex.billing

import androidx.lifecycle.ViewModelStoreOwner
import app.billing.PurchaseViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> PurchaseViewModel {

    override operator fun invoke(): PurchaseViewModel = owner.getViewModel(
        PurchaseViewModel::class,
        qualifier,
        parameters
    )

}
