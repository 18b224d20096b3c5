/*
 * Wraps Koin's view-model lookup in a Function0 bound to one ViewModelStoreOwner, so the
 * SignInViewModel is resolved only when invoked.
 */
package com.talberex.user.views

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.profile.viewmodel.SignInViewModel

/**
 * Fetches a SignInViewModel from Koin DI
 */
internal class SignInViewModelProvider(private val owner: ViewModelStoreOwner, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) :
    Function0<SignInViewModel> {
    override fun invoke(): SignInViewModel {
        // The model is kept in the owner's ViewModelStore, so repeated invokes for the same owner
        // and qualifier return the stored instance while that store lives.
        return owner.getViewModel(
            SignInViewModel::class,
            qualifier,
            parameters
        )
    }

}
