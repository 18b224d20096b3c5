/*
 * Builds a TemplateViewModel from SearchRepository and DocumentRepository resolved by type;
 * ModuleConfig registers it as a ViewModel factory.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.DocumentRepository;
import app.api.SearchRepository;

import app.home.TemplateViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ProfileDefinition extends Lambda<TemplateViewModel> implements Function2<Scope, DefinitionParameters, TemplateViewModel> {
    public static final ProfileDefinition INSTANCE = new ProfileDefinition();

    ProfileDefinition() {
        // Arity 2, matching the Function2 signature that Koin calls with the scope and the
        // parameters.
        super(2);
    }

    @Override
    public final TemplateViewModel invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // SearchRepository is resolved before DocumentRepository, following the constructor's
        // argument order.
        return new TemplateViewModel((SearchRepository) $receiver.get(Reflection.getOrCreateKotlinClass(SearchRepository.class), null, null), (DocumentRepository) $receiver.get(Reflection.getOrCreateKotlinClass(DocumentRepository.class), null, null));
    }
}
