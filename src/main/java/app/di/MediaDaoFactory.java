/*
 * Koin definition function that builds the UploadRepository singleton from the shared ApiClient
 * and ConfigurationRepository.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ApiClient;
import app.api.ConfigurationRepository;
import app.api.UploadRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class MediaDaoFactory extends Lambda<UploadRepository> implements Function2<Scope, DefinitionParameters, UploadRepository> {
    public static final MediaDaoFactory INSTANCE = new MediaDaoFactory();

    MediaDaoFactory() {
        super(2);
    }

    @Override
    public final UploadRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both arguments are singletons, and ConfigurationRepository wraps the same ApiClient, so
        // both paths lead to one client.
        return new UploadRepository((ApiClient) scope.get(Reflection.getOrCreateKotlinClass(ApiClient.class), null, null), (ConfigurationRepository) scope.get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), null, null));
    }
}
