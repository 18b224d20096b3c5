/*
 * Koin definition function creating the DiagnosticRepository singleton on top of the shared
 * ApiClient.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ApiClient;

import com.talberex.common.network.DiagnosticRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class DiagnosticRepositoryFactory extends Lambda<DiagnosticRepository> implements Function2<Scope, DefinitionParameters, DiagnosticRepository> {
    public static final DiagnosticRepositoryFactory INSTANCE = new DiagnosticRepositoryFactory();

    DiagnosticRepositoryFactory() {
        super(2);
    }

    @Override
    public final DiagnosticRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // scope.get fails if no ApiClient definition is loaded, so that registration must stay in
        // the same started container.
        return new DiagnosticRepository((ApiClient) scope.get(Reflection.getOrCreateKotlinClass(ApiClient.class), null, null));
    }
}
