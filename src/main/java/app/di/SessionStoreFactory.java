/*
 * Koin definition function that builds the ConfigStore singleton from the Android context.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.android.ext.koin.ModuleExtKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import config.ConfigStore;

final class SessionStoreFactory extends Lambda<ConfigStore> implements Function2<Scope, DefinitionParameters, ConfigStore> {
    public static final SessionStoreFactory INSTANCE = new SessionStoreFactory();

    SessionStoreFactory() {
        super(2);
    }

    @Override
    public final ConfigStore invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // This single instance serves ApiClient, UserRepository and PurchaseViewModel, and
        // supplies the device key read in ExplorersApplication.
        return new ConfigStore(ModuleExtKt.androidContext(scope));
    }
}
