package app.di;

import app.api.ApiClient;

import com.talberex.common.network.CommentsRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class CommentsRepositoryFactory extends Lambda<CommentsRepository> implements Function2<mg.a_2, jg.a_2, CommentsRepository> {
    public static final CommentsRepositoryFactory INSTANCE = new CommentsRepositoryFactory();

    CommentsRepositoryFactory() {
        super(2);
    }

    @Override
    public final CommentsRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new CommentsRepository((ApiClient) scope.g(Reflection.b(ApiClient.class), null, null));
    }
}
