package app.di;

import app.api.ApiClient;
import app.api.SearchRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class ExplorerDaoFactory extends Lambda<SearchRepository> implements Function2<mg.a_2, jg.a_2, SearchRepository> {
    public static final ExplorerDaoFactory INSTANCE = new ExplorerDaoFactory();

    ExplorerDaoFactory() {
        super(2);
    }

    @Override
    public final SearchRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new SearchRepository((ApiClient) scope.g(Reflection.b(ApiClient.class), null, null));
    }
}
