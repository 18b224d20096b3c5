/*
 * Koin definition function that builds a HomeViewModel from four dependencies resolved by type
 * from the scope; ModuleConfig registers it as a ViewModel factory, so invoke runs once per
 * request.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.DocumentRepository;
import app.api.SearchRepository;
import app.api.UserRepository;

import config.ConfigStore;

import app.home.HomeViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ContentDefinition extends Lambda<HomeViewModel> implements Function2<Scope, DefinitionParameters, HomeViewModel> {
    public static final ContentDefinition INSTANCE = new ContentDefinition();

    ContentDefinition() {
        // Arity 2 ties this Lambda to Function2, the shape Koin uses for definitions: scope plus
        // parameters.
        super(2);
    }

    @Override
    public final HomeViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Resolved left to right as SearchRepository, ConfigStore, UserRepository,
        // DocumentRepository, each with a null qualifier and no parameters.
        return new HomeViewModel((SearchRepository) $receiver.get(Reflection.getOrCreateKotlinClass(SearchRepository.class), null, null), (ConfigStore) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null), (DocumentRepository) $receiver.get(Reflection.getOrCreateKotlinClass(DocumentRepository.class), null, null));
    }
}
