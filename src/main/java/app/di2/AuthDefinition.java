/*
 * Koin definition function that builds a new ContestViewModel from the DocumentRepository and
 * UserRepository found in the resolving scope; ModuleConfig registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.DocumentRepository;
import app.api.UserRepository;

import app.contest.ContestViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class AuthDefinition extends Lambda<ContestViewModel> implements Function2<Scope, DefinitionParameters, ContestViewModel> {
    /**
     * Stateless, so this one shared instance is what ModuleConfig passes into the ContestViewModel
     * definition.
     */
    public static final AuthDefinition INSTANCE = new AuthDefinition();

    AuthDefinition() {
        super(2);
    }

    @Override
    public final ContestViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both repositories are looked up by class with a null qualifier, and get throws if either
        // has no definition.
        return new ContestViewModel((DocumentRepository) $receiver.get(Reflection.getOrCreateKotlinClass(DocumentRepository.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null));
    }
}
