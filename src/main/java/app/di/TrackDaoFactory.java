/*
 * Koin definition function that builds the UserRepository singleton from the shared ApiClient and
 * ConfigStore.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ApiClient;
import app.api.UserRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import config.ConfigStore;

final class TrackDaoFactory extends Lambda<UserRepository> implements Function2<Scope, DefinitionParameters, UserRepository> {
    public static final TrackDaoFactory INSTANCE = new TrackDaoFactory();

    TrackDaoFactory() {
        super(2);
    }

    @Override
    public final UserRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // ApiClient also resolves ConfigStore, so both constructor paths end up with the same
        // ConfigStore object.
        return new UserRepository((ApiClient) scope.get(Reflection.getOrCreateKotlinClass(ApiClient.class), null, null), (ConfigStore) scope.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null));
    }
}
