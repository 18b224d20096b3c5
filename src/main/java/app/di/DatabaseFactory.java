package app.di;

import app.api.ApiClient;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

import storage.AvatarSettings;
import storage.ConfigStore;

final class DatabaseFactory extends Lambda<ApiClient> implements Function2<mg.a_2, jg.a_2, ApiClient> {
    public static final DatabaseFactory INSTANCE = new DatabaseFactory();

    DatabaseFactory() {
        super(2);
    }

    @Override
    public final ApiClient invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new ApiClient(vf.b_2.a(scope), (ConfigStore) scope.g(Reflection.b(ConfigStore.class), null, null), (AvatarSettings) scope.g(Reflection.b(AvatarSettings.class), null, null));
    }
}
