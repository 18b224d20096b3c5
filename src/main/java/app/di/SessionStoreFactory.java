package app.di;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;

import storage.ConfigStore;

final class SessionStoreFactory extends Lambda<ConfigStore> implements Function2<mg.a_2, jg.a_2, ConfigStore> {
    public static final SessionStoreFactory INSTANCE = new SessionStoreFactory();

    SessionStoreFactory() {
        super(2);
    }

    @Override
    public final ConfigStore invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new ConfigStore(vf.b_2.a(scope));
    }
}
