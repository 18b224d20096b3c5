/*
 * Assembles a DocumentViewModel from five collaborators resolved by type from the scope, one of
 * them the CommentsRepository from the common network package; ModuleConfig registers it as a
 * ViewModel factory, so invoke runs again on each request.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.DocumentRepository;
import app.api.SearchRepository;
import app.api.UserRepository;

import com.talberex.common.network.CommentsRepository;

import config.ConfigStore;

import document.viewmodels.DocumentViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class CommentsDefinition extends Lambda<DocumentViewModel> implements Function2<Scope, DefinitionParameters, DocumentViewModel> {
    public static final CommentsDefinition INSTANCE = new CommentsDefinition();

    CommentsDefinition() {
        // Arity 2 matches Function2: Koin calls invoke with the scope and the definition
        // parameters.
        super(2);
    }

    @Override
    public final DocumentViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // These two are stored in locals first, but evaluation still follows the argument order,
        // left to right: SearchRepository, ConfigStore, DocumentRepository, UserRepository, then
        // CommentsRepository.
        SearchRepository searchRepository = (SearchRepository) $receiver.get(Reflection.getOrCreateKotlinClass(SearchRepository.class), null, null);
        ConfigStore configStore = (ConfigStore) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null);
        return new DocumentViewModel(searchRepository, configStore, (DocumentRepository) $receiver.get(Reflection.getOrCreateKotlinClass(DocumentRepository.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null), (CommentsRepository) $receiver.get(Reflection.getOrCreateKotlinClass(CommentsRepository.class), null, null));
    }
}
