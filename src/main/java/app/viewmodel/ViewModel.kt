/*
 * A Fragment extension that asks Koin for the ViewModel with the activity as its owner. Fragments
 * of one activity then share one instance per class and qualifier.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Resolves a ViewModel of the given class shared with the fragment's activity.
 */
fun <T : ViewModel> Fragment.getSharedViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
): T {
    val container = getKoin()
    // Throws IllegalStateException when the fragment is not attached.
    val activity = requireActivity()
    return container.getViewModel(activity, clazz, qualifier, parameters)
}
