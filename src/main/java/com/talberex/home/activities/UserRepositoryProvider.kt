/*
 * A function object that fetches AvatarSettings from the Koin container reachable through the
 * given ComponentCallbacks, using the optional qualifier and parameters. Each call performs a new
 * lookup.
 */
package com.talberex.home.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import storage.AvatarSettings

class UserRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> AvatarSettings {
    override fun invoke() : AvatarSettings =
        callbacks.getKoin().get<AvatarSettings>(qualifier, parameters)
}
