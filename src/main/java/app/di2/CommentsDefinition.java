package app.di2;

import api.DocumentRepository;
import app.api.SearchRepository;
import app.api.UserRepository;

import com.talberex.common.network.CommentsRepository;

import config.ConfigStore;

import document.viewmodels.DocumentViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class CommentsDefinition extends Lambda<DocumentViewModel> implements Function2<mg.a_2, jg.a_2, DocumentViewModel> {
    public static final CommentsDefinition INSTANCE = new CommentsDefinition();

    CommentsDefinition() {
        super(2);
    }

    @Override
    public final DocumentViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        SearchRepository searchRepository = (SearchRepository) $receiver.g(Reflection.b(SearchRepository.class), null, null);
        ConfigStore configStore = (ConfigStore) $receiver.g(Reflection.b(ConfigStore.class), null, null);
        return new DocumentViewModel(searchRepository, configStore, (DocumentRepository) $receiver.g(Reflection.b(DocumentRepository.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null), (CommentsRepository) $receiver.g(Reflection.b(CommentsRepository.class), null, null));
    }
}
