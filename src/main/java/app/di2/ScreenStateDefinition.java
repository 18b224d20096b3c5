package app.di2;

import app.api.ConfigurationRepository;
import app.api.UserRepository;

import config.ConfigStore;

import pe.Function2;

import app.profile.viewmodel.SignInViewModel;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class ScreenStateDefinition extends Lambda<SignInViewModel> implements Function2<mg.a_2, jg.a_2, SignInViewModel> {
    public static final ScreenStateDefinition INSTANCE = new ScreenStateDefinition();

    ScreenStateDefinition() {
        super(2);
    }

    @Override
    public final SignInViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new SignInViewModel((ConfigStore) $receiver.g(Reflection.b(ConfigStore.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null), (ConfigurationRepository) $receiver.g(Reflection.b(ConfigurationRepository.class), null, null));
    }
}
