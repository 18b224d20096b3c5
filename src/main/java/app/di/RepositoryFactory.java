package app.di;

import app.api.ProductRepository;
import app.api.UserRepository;

import app.billing.BillingRepository;
import billing.BillingViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

import storage.ConfigStore;

final class RepositoryFactory extends Lambda<BillingViewModel> implements Function2<mg.a_2, jg.a_2, BillingViewModel> {
    public static final RepositoryFactory INSTANCE = new RepositoryFactory();

    RepositoryFactory() {
        super(2);
    }

    @Override
    public final BillingViewModel invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new BillingViewModel((BillingRepository) scope.g(Reflection.b(BillingRepository.class), null, null), (UserRepository) scope.g(Reflection.b(UserRepository.class), null, null), (ProductRepository) scope.g(Reflection.b(ProductRepository.class), null, null), (ConfigStore) scope.g(Reflection.b(ConfigStore.class), null, null));
    }
}
