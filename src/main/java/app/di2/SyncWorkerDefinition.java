/*
 * Builds a MainViewModel from ConfigStore, UserRepository and ConfigurationRepository;
 * ModuleConfig registers it first among the ViewModel factories.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ConfigurationRepository;
import app.api.UserRepository;

import config.ConfigStore;

import app.home.MainViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class SyncWorkerDefinition extends Lambda<MainViewModel> implements Function2<Scope, DefinitionParameters, MainViewModel> {
    /**
     * Shared stateless instance that ModuleConfig keys under MainViewModel.
     */
    public static final SyncWorkerDefinition INSTANCE = new SyncWorkerDefinition();

    SyncWorkerDefinition() {
        super(2);
    }

    @Override
    public final MainViewModel invoke(Scope $receiver, DefinitionParameters it) {
        // Both arguments must be non-null, and a null fails before any lookup.
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Lookups run in constructor order, each by class with a null qualifier, and get throws if
        // a type has no definition.
        return new MainViewModel((ConfigStore) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null), (ConfigurationRepository) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), null, null));
    }
}
