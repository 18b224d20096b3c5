/*
 * A function object that fetches a DocumentRepository from the Koin container reachable through
 * the given ComponentCallbacks, passing the optional qualifier and parameters. Each call performs
 * a new lookup.
 */
package com.talberex.home.activities

import android.content.ComponentCallbacks
import app.camera.DocumentRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class RatingProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> DocumentRepository {
    override fun invoke() : DocumentRepository =
        callbacks.getKoin().get<DocumentRepository>(qualifier, parameters)
}
