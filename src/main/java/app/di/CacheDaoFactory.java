package app.di;

import app.api.ApiClient;
import app.api.DocumentRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class CacheDaoFactory extends Lambda<DocumentRepository> implements Function2<mg.a_2, jg.a_2, DocumentRepository> {
    public static final CacheDaoFactory INSTANCE = new CacheDaoFactory();

    CacheDaoFactory() {
        super(2);
    }

    @Override
    public final DocumentRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new DocumentRepository((ApiClient) scope.g(Reflection.b(ApiClient.class), null, null));
    }
}
