package app.di2;

import app.api.UserRepository;

import config.ConfigStore;

import pe.Function2;

import app.profile.viewmodel.NotificationViewModel;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class ScreenDefinition extends Lambda<NotificationViewModel> implements Function2<mg.a_2, jg.a_2, NotificationViewModel> {
    public static final ScreenDefinition INSTANCE = new ScreenDefinition();

    ScreenDefinition() {
        super(2);
    }

    @Override
    public final NotificationViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new NotificationViewModel((ConfigStore) $receiver.g(Reflection.b(ConfigStore.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null));
    }
}
