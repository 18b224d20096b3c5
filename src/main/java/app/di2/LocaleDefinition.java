/*
 * Creates a ConversationsViewModel from the UserRepository in the resolving scope; ModuleConfig
 * registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.UserRepository;

import kotlin.jvm.functions.Function2;

import app.profile.viewmodel.ConversationsViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class LocaleDefinition extends Lambda<ConversationsViewModel> implements Function2<Scope, DefinitionParameters, ConversationsViewModel> {
    public static final LocaleDefinition INSTANCE = new LocaleDefinition();

    LocaleDefinition() {
        // Arity 2 matches Function2, the scope-plus-parameters shape Koin calls.
        super(2);
    }

    @Override
    public final ConversationsViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Each call yields a fresh view model, sharing whichever UserRepository the scope
        // resolves.
        return new ConversationsViewModel((UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null));
    }
}
