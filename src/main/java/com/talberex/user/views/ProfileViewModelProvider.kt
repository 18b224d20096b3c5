/*
 * Obtains a ProfileViewModel through Koin's getViewModel for the given ViewModelStoreOwner,
 * applying the optional qualifier and parameters; the instance lives in that owner's
 * ViewModelStore, so its lifetime follows the owner rather than this provider.
 */
package com.talberex.user.views

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.profile.viewmodel.ProfileViewModel

class ProfileViewModelProvider(
        private val owner: ViewModelStoreOwner,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
) : () -> ProfileViewModel {

    override fun invoke(): ProfileViewModel =
            owner.getViewModel(ProfileViewModel::class, qualifier, parameters)
}
