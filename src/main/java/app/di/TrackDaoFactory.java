package app.di;

import app.api.ApiClient;
import app.api.UserRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

import storage.ConfigStore;

final class TrackDaoFactory extends Lambda<UserRepository> implements Function2<mg.a_2, jg.a_2, UserRepository> {
    public static final TrackDaoFactory INSTANCE = new TrackDaoFactory();

    TrackDaoFactory() {
        super(2);
    }

    @Override
    public final UserRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new UserRepository((ApiClient) scope.g(Reflection.b(ApiClient.class), null, null), (ConfigStore) scope.g(Reflection.b(ConfigStore.class), null, null));
    }
}
