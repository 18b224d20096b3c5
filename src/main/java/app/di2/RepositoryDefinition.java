/*
 * Builds a RepositoryHolder from UserRepository and DocumentRepository in the resolving scope;
 * ModuleConfig registers it as a factory tagged as a ViewModel.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.DocumentRepository;
import app.api.UserRepository;

import kotlin.jvm.functions.Function2;

import app.profile.viewmodel.RepositoryHolder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class RepositoryDefinition extends Lambda<RepositoryHolder> implements Function2<Scope, DefinitionParameters, RepositoryHolder> {
    /**
     * Shared stateless instance; ModuleConfig keys it under RepositoryHolder.
     */
    public static final RepositoryDefinition INSTANCE = new RepositoryDefinition();

    RepositoryDefinition() {
        super(2);
    }

    @Override
    public final RepositoryHolder invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // UserRepository is looked up first, then the app.api DocumentRepository, each with a null
        // qualifier.
        return new RepositoryHolder((UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null), (DocumentRepository) $receiver.get(Reflection.getOrCreateKotlinClass(DocumentRepository.class), null, null));
    }
}
