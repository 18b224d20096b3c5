package com.talberex.billing

import androidx.lifecycle.ViewModelStoreOwner
import billing.BillingViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> BillingViewModel {

    override operator fun invoke(): BillingViewModel = owner.getViewModel(
        BillingViewModel::class,
        qualifier,
        parameters
    )

}
