package app.di2;

import api.DocumentRepository;
import app.api.SearchRepository;
import app.api.UserRepository;

import config.ConfigStore;

import app.home.HomeViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class ContentDefinition extends Lambda<HomeViewModel> implements Function2<mg.a_2, jg.a_2, HomeViewModel> {
    public static final ContentDefinition INSTANCE = new ContentDefinition();

    ContentDefinition() {
        super(2);
    }

    @Override
    public final HomeViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new HomeViewModel((SearchRepository) $receiver.g(Reflection.b(SearchRepository.class), null, null), (ConfigStore) $receiver.g(Reflection.b(ConfigStore.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null), (DocumentRepository) $receiver.g(Reflection.b(DocumentRepository.class), null, null));
    }
}
