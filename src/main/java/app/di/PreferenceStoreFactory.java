package app.di;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;

import storage.AvatarSettings;

final class PreferenceStoreFactory extends Lambda<AvatarSettings> implements Function2<mg.a_2, jg.a_2, AvatarSettings> {
    public static final PreferenceStoreFactory INSTANCE = new PreferenceStoreFactory();

    PreferenceStoreFactory() {
        super(2);
    }

    @Override
    public final AvatarSettings invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new AvatarSettings(vf.b_2.a(scope));
    }
}
