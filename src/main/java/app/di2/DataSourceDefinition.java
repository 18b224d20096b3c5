/*
 * Constructs a CameraPostViewModel from DocumentRepository, ConfigurationRepository and
 * ConfigStore resolved in the scope; ModuleConfig registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ConfigurationRepository;
import app.api.DocumentRepository;

import app.camera.CameraPostViewModel;

import config.ConfigStore;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class DataSourceDefinition extends Lambda<CameraPostViewModel> implements Function2<Scope, DefinitionParameters, CameraPostViewModel> {
    /**
     * Single stateless instance; the same object serves every CameraPostViewModel creation.
     */
    public static final DataSourceDefinition INSTANCE = new DataSourceDefinition();

    DataSourceDefinition() {
        super(2);
    }

    @Override
    public final CameraPostViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // DocumentRepository here is the app.api type, not the app.camera one that
        // EmptyStateDefinition resolves, even though this view model lives in app.camera.
        return new CameraPostViewModel((DocumentRepository) $receiver.get(Reflection.getOrCreateKotlinClass(DocumentRepository.class), null, null), (ConfigurationRepository) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), null, null), (ConfigStore) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null));
    }
}
