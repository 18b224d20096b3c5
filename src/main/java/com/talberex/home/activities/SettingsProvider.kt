/*
 * A function object that fetches a ConfigStore from the Koin container reachable through the given
 * ComponentCallbacks, using the optional qualifier and parameters on every call.
 */
package com.talberex.home.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import config.ConfigStore

class SettingsProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ConfigStore {
    override fun invoke() = callbacks.getKoin().get<ConfigStore>(qualifier, parameters)
}
