package app.di2;

import app.api.ConfigurationRepository;
import app.api.UserRepository;

import config.ConfigStore;

import app.home.MainViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class SyncWorkerDefinition extends Lambda<MainViewModel> implements Function2<mg.a_2, jg.a_2, MainViewModel> {
    public static final SyncWorkerDefinition INSTANCE = new SyncWorkerDefinition();

    SyncWorkerDefinition() {
        super(2);
    }

    @Override
    public final MainViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new MainViewModel((ConfigStore) $receiver.g(Reflection.b(ConfigStore.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null), (ConfigurationRepository) $receiver.g(Reflection.b(ConfigurationRepository.class), null, null));
    }
}
