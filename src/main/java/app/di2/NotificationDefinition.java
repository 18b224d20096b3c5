package app.di2;

import app.api.ConfigurationRepository;
import api.DocumentRepository;
import app.api.UserRepository;

import document.viewmodels.ListViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class NotificationDefinition extends Lambda<ListViewModel> implements Function2<mg.a_2, jg.a_2, ListViewModel> {
    public static final NotificationDefinition INSTANCE = new NotificationDefinition();

    NotificationDefinition() {
        super(2);
    }

    @Override
    public final ListViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new ListViewModel((DocumentRepository) $receiver.g(Reflection.b(DocumentRepository.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null), (ConfigurationRepository) $receiver.g(Reflection.b(ConfigurationRepository.class), null, null));
    }
}
