/*
 * Koin definition function that builds the AvatarSettings singleton from the Android context
 * alone.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.android.ext.koin.ModuleExtKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import storage.AvatarSettings;

final class PreferenceStoreFactory extends Lambda<AvatarSettings> implements Function2<Scope, DefinitionParameters, AvatarSettings> {
    public static final PreferenceStoreFactory INSTANCE = new PreferenceStoreFactory();

    PreferenceStoreFactory() {
        super(2);
    }

    @Override
    public final AvatarSettings invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // ApiClient receives this same instance as its third constructor argument.
        return new AvatarSettings(ModuleExtKt.androidContext(scope));
    }
}
