/*
 * Creates a NotificationViewModel from ConfigStore and UserRepository resolved in the scope;
 * ModuleConfig registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.UserRepository;

import config.ConfigStore;

import kotlin.jvm.functions.Function2;

import app.profile.viewmodel.NotificationViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ScreenDefinition extends Lambda<NotificationViewModel> implements Function2<Scope, DefinitionParameters, NotificationViewModel> {
    public static final ScreenDefinition INSTANCE = new ScreenDefinition();

    ScreenDefinition() {
        // Arity 2 matches Function2, the shape Koin uses to call definitions.
        super(2);
    }

    @Override
    public final NotificationViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // ConfigStore is resolved before UserRepository; a missing definition for either makes get
        // throw.
        return new NotificationViewModel((ConfigStore) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null));
    }
}
