/*
 * Koin definition function that builds the ConfigurationRepository singleton from the shared
 * ApiClient and the Android Application held by the container. ModuleDefinition registers its
 * INSTANCE under ConfigurationRepository.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.android.ext.koin.ModuleExtKt;

import app.api.ApiClient;
import app.api.ConfigurationRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class AccountDaoFactory extends Lambda<ConfigurationRepository> implements Function2<Scope, DefinitionParameters, ConfigurationRepository> {
    public static final AccountDaoFactory INSTANCE = new AccountDaoFactory();

    AccountDaoFactory() {
        super(2);
    }

    @Override
    public final ConfigurationRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // scope.get with no qualifier and no parameters resolves the ApiClient registration and
        // creates it on first request. androidApplication needs the Application passed to
        // androidContext when Koin starts.
        return new ConfigurationRepository((ApiClient) scope.get(Reflection.getOrCreateKotlinClass(ApiClient.class), null, null), ModuleExtKt.androidApplication(scope));
    }
}
