/*
 * Creates a ProfileViewModel from SearchRepository and UserRepository resolved in the scope;
 * ModuleConfig registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.SearchRepository;
import app.api.UserRepository;

import kotlin.jvm.functions.Function2;

import app.profile.viewmodel.ProfileViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class SessionDefinition extends Lambda<ProfileViewModel> implements Function2<Scope, DefinitionParameters, ProfileViewModel> {
    public static final SessionDefinition INSTANCE = new SessionDefinition();

    SessionDefinition() {
        // Arity 2, as Function2 requires: the scope and the definition parameters.
        super(2);
    }

    @Override
    public final ProfileViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Each call builds a new ProfileViewModel, resolving SearchRepository before
        // UserRepository, and get throws if either is unregistered.
        return new ProfileViewModel((SearchRepository) $receiver.get(Reflection.getOrCreateKotlinClass(SearchRepository.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null));
    }
}
