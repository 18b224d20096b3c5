/*
 * Koin definition function that builds the UpdateChecker singleton from the Android context and
 * the registered ConfigurationRepository.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.android.ext.koin.ModuleExtKt;

import app.api.ConfigurationRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import update.UpdateChecker;

final class ApiServiceFactory extends Lambda<UpdateChecker> implements Function2<Scope, DefinitionParameters, UpdateChecker> {
    public static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

    ApiServiceFactory() {
        super(2);
    }

    @Override
    public final UpdateChecker invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Resolving ConfigurationRepository in turn pulls in ApiClient through AccountDaoFactory.
        // The first UpdateChecker request may therefore build that whole chain.
        return new UpdateChecker(ModuleExtKt.androidContext(scope), (ConfigurationRepository) scope.get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), null, null));
    }
}
