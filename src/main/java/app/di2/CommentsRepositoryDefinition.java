/*
 * Produces a DocumentCommentViewModel whose only dependency is a CommentsRepository taken from the
 * resolving scope.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import com.talberex.common.network.CommentsRepository;

import document.viewmodels.DocumentCommentViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class CommentsRepositoryDefinition extends Lambda<DocumentCommentViewModel> implements Function2<Scope, DefinitionParameters, DocumentCommentViewModel> {
    /**
     * Shared holder handed to ModuleConfig, which registers it as a ViewModel factory keyed by
     * DocumentCommentViewModel.
     */
    public static final CommentsRepositoryDefinition INSTANCE = new CommentsRepositoryDefinition();

    CommentsRepositoryDefinition() {
        super(2);
    }

    @Override
    public final DocumentCommentViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // A new view model is built on every call; the repository is whatever the scope resolves
        // for that class.
        return new DocumentCommentViewModel((CommentsRepository) $receiver.get(Reflection.getOrCreateKotlinClass(CommentsRepository.class), null, null));
    }
}
