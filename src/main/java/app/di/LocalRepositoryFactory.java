package app.di;

import app.api.ProductRepository;

import app.billing.BillingRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class LocalRepositoryFactory extends Lambda<BillingRepository> implements Function2<mg.a_2, jg.a_2, BillingRepository> {
    public static final LocalRepositoryFactory INSTANCE = new LocalRepositoryFactory();

    LocalRepositoryFactory() {
        super(2);
    }

    @Override
    public final BillingRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new BillingRepository(vf.b_2.a(scope), (ProductRepository) scope.g(Reflection.b(ProductRepository.class), null, null));
    }
}
