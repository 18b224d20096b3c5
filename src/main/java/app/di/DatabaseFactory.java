/*
 * Koin definition function that builds the single ApiClient, the root dependency that most other
 * definitions in this package resolve.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.android.ext.koin.ModuleExtKt;

import app.api.ApiClient;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import storage.AvatarSettings;
import config.ConfigStore;

final class DatabaseFactory extends Lambda<ApiClient> implements Function2<Scope, DefinitionParameters, ApiClient> {
    public static final DatabaseFactory INSTANCE = new DatabaseFactory();

    DatabaseFactory() {
        super(2);
    }

    @Override
    public final ApiClient invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Needs the Android context plus ConfigStore and AvatarSettings. Both are resolved here at
        // first use, so it does not matter that ModuleDefinition registers them after ApiClient.
        return new ApiClient(ModuleExtKt.androidContext(scope), (ConfigStore) scope.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null), (AvatarSettings) scope.get(Reflection.getOrCreateKotlinClass(AvatarSettings.class), null, null));
    }
}
