package app.di2;

import com.talberex.common.network.CommentsRepository;

import document.viewmodels.DocumentCommentViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class CommentsRepositoryDefinition extends Lambda<DocumentCommentViewModel> implements Function2<mg.a_2, jg.a_2, DocumentCommentViewModel> {
    public static final CommentsRepositoryDefinition INSTANCE = new CommentsRepositoryDefinition();

    CommentsRepositoryDefinition() {
        super(2);
    }

    @Override
    public final DocumentCommentViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new DocumentCommentViewModel((CommentsRepository) $receiver.g(Reflection.b(CommentsRepository.class), null, null));
    }
}
