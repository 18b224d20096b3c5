/*
 * Builds a ListViewModel from DocumentRepository, UserRepository and ConfigurationRepository
 * resolved in the scope; ModuleConfig registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ConfigurationRepository;
import app.api.DocumentRepository;
import app.api.UserRepository;

import document.viewmodels.ListViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class NotificationDefinition extends Lambda<ListViewModel> implements Function2<Scope, DefinitionParameters, ListViewModel> {
    public static final NotificationDefinition INSTANCE = new NotificationDefinition();

    NotificationDefinition() {
        // Arity 2 matches Function2, the scope-plus-parameters shape Koin invokes.
        super(2);
    }

    @Override
    public final ListViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Lookups run left to right in constructor order, each by class with a null qualifier and
        // null parameters; a missing definition makes get throw before the view model is built.
        return new ListViewModel((DocumentRepository) $receiver.get(Reflection.getOrCreateKotlinClass(DocumentRepository.class), null, null), (UserRepository) $receiver.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null), (ConfigurationRepository) $receiver.get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), null, null));
    }
}
