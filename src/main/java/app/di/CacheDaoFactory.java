/*
 * Koin definition function that creates the app.api DocumentRepository singleton over the shared
 * ApiClient.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ApiClient;
import app.api.DocumentRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class CacheDaoFactory extends Lambda<DocumentRepository> implements Function2<Scope, DefinitionParameters, DocumentRepository> {
    public static final CacheDaoFactory INSTANCE = new CacheDaoFactory();

    CacheDaoFactory() {
        super(2);
    }

    @Override
    public final DocumentRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // ApiClient is a Single, so every repository built this way in the container shares one
        // client.
        return new DocumentRepository((ApiClient) scope.get(Reflection.getOrCreateKotlinClass(ApiClient.class), null, null));
    }
}
