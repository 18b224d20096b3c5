/*
 * Creates a PlaceSearchViewModel from the SearchRepository in the resolving scope; ModuleConfig
 * registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.SearchRepository;

import app.camera.PlaceSearchViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class PreferencesDefinition extends Lambda<PlaceSearchViewModel> implements Function2<Scope, DefinitionParameters, PlaceSearchViewModel> {
    /**
     * Stateless shared instance used for every PlaceSearchViewModel request.
     */
    public static final PreferencesDefinition INSTANCE = new PreferencesDefinition();

    PreferencesDefinition() {
        super(2);
    }

    @Override
    public final PlaceSearchViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Each call builds a new view model, and SearchRepository is the only dependency looked
        // up.
        return new PlaceSearchViewModel((SearchRepository) $receiver.get(Reflection.getOrCreateKotlinClass(SearchRepository.class), null, null));
    }
}
