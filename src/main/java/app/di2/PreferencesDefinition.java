package app.di2;

import app.api.SearchRepository;

import app.camera.LocaleHolder;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class PreferencesDefinition extends Lambda<LocaleHolder> implements Function2<mg.a_2, jg.a_2, LocaleHolder> {
    public static final PreferencesDefinition INSTANCE = new PreferencesDefinition();

    PreferencesDefinition() {
        super(2);
    }

    @Override
    public final LocaleHolder invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new LocaleHolder((SearchRepository) $receiver.g(Reflection.b(SearchRepository.class), null, null));
    }
}
