/*
 * A Koin definition written as a Java function object of two arguments, scope and parameters, with
 * one shared INSTANCE. Each invoke builds a new camera DocumentRepository and uses neither
 * argument past its null check.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UploadDispatcherFactory extends Lambda<app.camera.DocumentRepository> implements Function2<Scope, DefinitionParameters, app.camera.DocumentRepository> {
    public static final UploadDispatcherFactory INSTANCE = new UploadDispatcherFactory();

    UploadDispatcherFactory() {
        // 2 is the function's arity.
        super(2);
    }

    @Override
    public final app.camera.DocumentRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        return new app.camera.DocumentRepository();
    }
}
