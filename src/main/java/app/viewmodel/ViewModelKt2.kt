package app.viewmodel

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.Koin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * An owner that does not implement ComponentCallbacks makes this cast throw ClassCastException.
 */
private fun ViewModelStoreOwner.getScope(): Koin = (this as ComponentCallbacks).getKoin()

/**
 * Resolves a ViewModel instance of the given class for this owner
 */
fun <T: ViewModel> ViewModelStoreOwner.getViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?,
    ) : T
{
    // The scope is resolved again on every call.
    return getScope().getViewModel(this, clazz, qualifier, parameters)
}

/**
 * A lazy delegate that resolves the owner's ViewModel on first use, as in `by viewModelOf()`.
 */
inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModelOf(): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { getViewModel(T::class, null, null) }
