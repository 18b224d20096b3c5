package app.viewmodel

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import app.core.KoinScope
import components.ScopeResolver
import parameters.ParamHolder
import qualifiers.Qualifier
import resolution.ViewModelResolver
import kotlin.reflect.KClass

/**
 * An owner that does not implement ComponentCallbacks makes this cast throw ClassCastException.
 */
private fun ViewModelStoreOwner.getScope(): KoinScope = ScopeResolver.resolve(this as ComponentCallbacks)

/**
 * Resolves a ViewModel instance of the given class for this owner
 */
fun <T: ViewModel> ViewModelStoreOwner.getViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> ParamHolder)?,
    ) : T
{
    // The scope is resolved again on every call.
    return ViewModelResolver.resolve(getScope(), this, clazz, qualifier, parameters)
}
