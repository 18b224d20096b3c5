/*
 * Koin definition function that creates the SearchRepository singleton from the container's
 * ApiClient.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ApiClient;
import app.api.SearchRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ExplorerDaoFactory extends Lambda<SearchRepository> implements Function2<Scope, DefinitionParameters, SearchRepository> {
    public static final ExplorerDaoFactory INSTANCE = new ExplorerDaoFactory();

    ExplorerDaoFactory() {
        super(2);
    }

    @Override
    public final SearchRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // The null qualifier and null parameters select the unqualified ApiClient definition
        // registered in ModuleDefinition.
        return new SearchRepository((ApiClient) scope.get(Reflection.getOrCreateKotlinClass(ApiClient.class), null, null));
    }
}
