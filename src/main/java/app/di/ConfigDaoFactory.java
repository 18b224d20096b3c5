package app.di;

import app.api.ApiClient;
import app.api.ProductRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class ConfigDaoFactory extends Lambda<ProductRepository> implements Function2<mg.a_2, jg.a_2, ProductRepository> {
    public static final ConfigDaoFactory INSTANCE = new ConfigDaoFactory();

    ConfigDaoFactory() {
        super(2);
    }

    @Override
    public final ProductRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new ProductRepository((ApiClient) scope.g(Reflection.b(ApiClient.class), null, null));
    }
}
