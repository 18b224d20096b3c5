package app.di2;

import api.DocumentRepository;
import app.api.UserRepository;

import app.contest.ContestViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class AuthDefinition extends Lambda<ContestViewModel> implements Function2<mg.a_2, jg.a_2, ContestViewModel> {
    public static final AuthDefinition INSTANCE = new AuthDefinition();

    AuthDefinition() {
        super(2);
    }

    @Override
    public final ContestViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new ContestViewModel((DocumentRepository) $receiver.g(Reflection.b(DocumentRepository.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null));
    }
}
