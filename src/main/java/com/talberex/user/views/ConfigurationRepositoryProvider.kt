/*
 * Resolves a ConfigurationRepository from the Koin container reached through the given
 * ComponentCallbacks, applying the optional qualifier and parameters; the class stores no
 * instance, so each invoke performs a fresh Koin lookup.
 */
package com.talberex.user.views

import android.content.ComponentCallbacks
import app.api.ConfigurationRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ConfigurationRepositoryProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
) : () -> ConfigurationRepository {

    override fun invoke(): ConfigurationRepository =
            callbacks.getKoin().get(ConfigurationRepository::class, qualifier, parameters)
}
