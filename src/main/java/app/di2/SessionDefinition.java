package app.di2;

import app.api.SearchRepository;
import app.api.UserRepository;

import pe.Function2;

import app.profile.viewmodel.ProfileViewModel;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class SessionDefinition extends Lambda<ProfileViewModel> implements Function2<mg.a_2, jg.a_2, ProfileViewModel> {
    public static final SessionDefinition INSTANCE = new SessionDefinition();

    SessionDefinition() {
        super(2);
    }

    @Override
    public final ProfileViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new ProfileViewModel((SearchRepository) $receiver.g(Reflection.b(SearchRepository.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null));
    }
}
