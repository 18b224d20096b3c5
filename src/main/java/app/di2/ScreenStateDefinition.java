/*
 * Builds a SignInViewModel from ConfigStore, UserRepository and ConfigurationRepository taken from
 * the resolving scope; ModuleConfig registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ConfigurationRepository;
import app.api.UserRepository;

import config.ConfigStore;

import kotlin.jvm.functions.Function2;

import app.profile.viewmodel.SignInViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ScreenStateDefinition extends Lambda<SignInViewModel> implements Function2<Scope, DefinitionParameters, SignInViewModel> {
    /**
     * Stateless, so one instance serves every SignInViewModel request.
     */
    public static final ScreenStateDefinition INSTANCE = new ScreenStateDefinition();

    ScreenStateDefinition() {
        super(2);
    }

    @Override
    public final SignInViewModel invoke(Scope $receiver, DefinitionParameters it) {
        // A null scope or parameters object fails here, before any dependency is looked up.
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Dependencies resolve left to right in constructor order, each by class with no
        // qualifier.
        return new SignInViewModel((ConfigStore) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null), (ConfigurationRepository) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), null, null));
    }
}
