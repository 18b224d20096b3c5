/*
 * Resolves an AvatarSettings instance from Koin via the ComponentCallbacks extension each time it
 * is invoked. A null qualifier selects the default definition; null parameters pass nothing to it.
 */
package com.talberex.document.views

import android.content.ComponentCallbacks
import storage.AvatarSettings
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LazyFullScreenVideoServiceProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<AvatarSettings> {
    override fun invoke(): AvatarSettings {
        return callbacks.get<AvatarSettings>(qualifier, parameters)
    }
}
