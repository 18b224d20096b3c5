/*
 * Koin definition function that creates the CommentsRepository singleton from the container's
 * single ApiClient.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ApiClient;

import com.talberex.common.network.CommentsRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class CommentsRepositoryFactory extends Lambda<CommentsRepository> implements Function2<Scope, DefinitionParameters, CommentsRepository> {
    public static final CommentsRepositoryFactory INSTANCE = new CommentsRepositoryFactory();

    CommentsRepositoryFactory() {
        super(2);
    }

    @Override
    public final CommentsRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // If nothing has requested ApiClient before, resolving it here first builds it, together
        // with the ConfigStore and AvatarSettings it needs.
        return new CommentsRepository((ApiClient) scope.get(Reflection.getOrCreateKotlinClass(ApiClient.class), null, null));
    }
}
