/*
 * Builds a SearchViewModel from SearchRepository, ConfigurationRepository and UserRepository, each
 * resolved by type with no qualifier; ModuleConfig registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ConfigurationRepository;
import app.api.SearchRepository;
import app.api.UserRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import search.SearchViewModel;

final class MapDefinition extends Lambda<SearchViewModel> implements Function2<Scope, DefinitionParameters, SearchViewModel> {
    /**
     * Shared stateless instance passed into the SearchViewModel bean definition.
     */
    public static final MapDefinition INSTANCE = new MapDefinition();

    MapDefinition() {
        super(2);
    }

    @Override
    public final SearchViewModel invoke(Scope $receiver, DefinitionParameters it) {
        // Both arguments are checked before any lookup, so a null scope fails before anything is
        // resolved.
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        return new SearchViewModel((SearchRepository) $receiver.get(Reflection.getOrCreateKotlinClass(SearchRepository.class), null, null), (ConfigurationRepository) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null));
    }
}
