/*
 * Koin definition function that builds a PurchaseViewModel from BillingRepository, UserRepository,
 * ProductRepository and ConfigStore. It is registered as a Kind.Factory ViewModel definition, so
 * each request yields a new view model.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ProductRepository;
import app.api.UserRepository;

import app.billing.BillingRepository;
import app.billing.PurchaseViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import config.ConfigStore;

final class RepositoryFactory extends Lambda<PurchaseViewModel> implements Function2<Scope, DefinitionParameters, PurchaseViewModel> {
    public static final RepositoryFactory INSTANCE = new RepositoryFactory();

    RepositoryFactory() {
        super(2);
    }

    @Override
    public final PurchaseViewModel invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // The arguments must follow the constructor order: billing, user, product, config. Each
        // one is resolved separately. BillingRepository is new on every call, while the other
        // three are shared singletons.
        return new PurchaseViewModel((BillingRepository) scope.get(Reflection.getOrCreateKotlinClass(BillingRepository.class), null, null), (UserRepository) scope.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null), (ProductRepository) scope.get(Reflection.getOrCreateKotlinClass(ProductRepository.class), null, null), (ConfigStore) scope.get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null));
    }
}
