/*
 * Wraps a Koin lookup in a Function0, so a ConfigurationRepository can be resolved later with the
 * qualifier and parameters captured at construction.
 */
package com.talberex.user.views

import android.content.ComponentCallbacks
import app.api.ConfigurationRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Fetches a ConfigurationRepository from Koin DI
 */
internal class SignInRepositoryProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) :
    Function0<ConfigurationRepository> {
    /**
     * Each invoke performs a new lookup, so whether the same instance returns depends on the Koin
     * definition.
     */
    override fun invoke(): ConfigurationRepository {
        return callbacks.getKoin()
            .get(qualifier, parameters)
    }

}
