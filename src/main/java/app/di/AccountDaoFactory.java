package app.di;

import app.api.ApiClient;
import app.api.ConfigurationRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class AccountDaoFactory extends Lambda<ConfigurationRepository> implements Function2<mg.a_2, jg.a_2, ConfigurationRepository> {
    public static final AccountDaoFactory INSTANCE = new AccountDaoFactory();

    AccountDaoFactory() {
        super(2);
    }

    @Override
    public final ConfigurationRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new ConfigurationRepository((ApiClient) scope.g(Reflection.b(ApiClient.class), null, null), vf.b_2.a(scope));
    }
}
