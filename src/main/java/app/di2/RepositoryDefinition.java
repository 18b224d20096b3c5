package app.di2;

import api.DocumentRepository;
import app.api.UserRepository;

import pe.Function2;

import app.profile.viewmodel.RepositoryHolder;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class RepositoryDefinition extends Lambda<RepositoryHolder> implements Function2<mg.a_2, jg.a_2, RepositoryHolder> {
    public static final RepositoryDefinition INSTANCE = new RepositoryDefinition();

    RepositoryDefinition() {
        super(2);
    }

    @Override
    public final RepositoryHolder invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new RepositoryHolder((UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null), (DocumentRepository) $receiver.g(Reflection.b(DocumentRepository.class), null, null));
    }
}
