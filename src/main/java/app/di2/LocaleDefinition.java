package app.di2;

import app.api.UserRepository;

import pe.Function2;

import app.profile.viewmodel.ConversationsViewModel;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class LocaleDefinition extends Lambda<ConversationsViewModel> implements Function2<mg.a_2, jg.a_2, ConversationsViewModel> {
    public static final LocaleDefinition INSTANCE = new LocaleDefinition();

    LocaleDefinition() {
        super(2);
    }

    @Override
    public final ConversationsViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new ConversationsViewModel((UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null));
    }
}
