package com.talberex.search

import android.content.ComponentCallbacks
import config.ConfigStore
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Provides the ConfigStore given by Koin
 */
class KoinSingletonProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> ConfigStore {
    /**
     * Gets the ConfigStore from Koin
     */
    override fun invoke(): ConfigStore = callbacks.get<ConfigStore>(qualifier, parameters)
}
