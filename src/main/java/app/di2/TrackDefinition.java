/*
 * Creates an ExplorerViewModel from the SearchRepository in the resolving scope; ModuleConfig
 * registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.SearchRepository;

import app.holders.ExplorerViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class TrackDefinition extends Lambda<ExplorerViewModel> implements Function2<Scope, DefinitionParameters, ExplorerViewModel> {
    public static final TrackDefinition INSTANCE = new TrackDefinition();

    TrackDefinition() {
        // Arity 2 matches the Function2 shape that Koin invokes with scope and parameters.
        super(2);
    }

    @Override
    public final ExplorerViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Each call yields a new view model, and SearchRepository is the only dependency resolved.
        return new ExplorerViewModel((SearchRepository) $receiver.get(Reflection.getOrCreateKotlinClass(SearchRepository.class), null, null));
    }
}
