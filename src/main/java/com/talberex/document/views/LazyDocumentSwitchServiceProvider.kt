/*
 * Looks up a ConfigurationRepository from Koin through the Android ComponentCallbacks extension on
 * each invocation. A null qualifier picks the default definition; null parameters pass nothing.
 * Being a Function0, it can serve as a lazy initializer.
 */
package com.talberex.document.views

import android.content.ComponentCallbacks
import app.api.ConfigurationRepository
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LazyDocumentSwitchServiceProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<ConfigurationRepository> {
    override fun invoke(): ConfigurationRepository {
        return callbacks.get<ConfigurationRepository>(qualifier, parameters)
    }
}
