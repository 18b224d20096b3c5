package app.di2;

import app.api.ConfigurationRepository;
import api.DocumentRepository;

import app.camera.CameraPostViewModel;

import config.ConfigStore;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class DataSourceDefinition extends Lambda<CameraPostViewModel> implements Function2<mg.a_2, jg.a_2, CameraPostViewModel> {
    public static final DataSourceDefinition INSTANCE = new DataSourceDefinition();

    DataSourceDefinition() {
        super(2);
    }

    @Override
    public final CameraPostViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new CameraPostViewModel((DocumentRepository) $receiver.g(Reflection.b(DocumentRepository.class), null, null), (ConfigurationRepository) $receiver.g(Reflection.b(ConfigurationRepository.class), null, null), (ConfigStore) $receiver.g(Reflection.b(ConfigStore.class), null, null));
    }
}
