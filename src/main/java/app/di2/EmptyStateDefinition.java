/*
 * Definition function for UploadStateHolder, which ModuleConfig registers as a single, so invoke
 * runs on the first request and the instance is then reused.
 */
package app.di2;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import upload.UploadStateHolder;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class EmptyStateDefinition extends Lambda<UploadStateHolder> implements Function2<Scope, DefinitionParameters, UploadStateHolder> {
    public static final EmptyStateDefinition INSTANCE = new EmptyStateDefinition();

    EmptyStateDefinition() {
        super(2);
    }

    @Override
    public final UploadStateHolder invoke(Scope $receiver, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // The fully qualified name selects the app.camera DocumentRepository, a different type
        // from the app.api.DocumentRepository the other definitions use.
        return new UploadStateHolder((app.camera.DocumentRepository) $receiver.get(Reflection.getOrCreateKotlinClass(app.camera.DocumentRepository.class), null, null));
    }
}
