/*
 * Koin definition function that builds a BillingRepository from the Android Application and the
 * shared ProductRepository. Its definition is Kind.Factory, so each request gets a new instance.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.android.ext.koin.ModuleExtKt;

import app.api.ProductRepository;

import app.billing.BillingRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class LocalRepositoryFactory extends Lambda<BillingRepository> implements Function2<Scope, DefinitionParameters, BillingRepository> {
    public static final LocalRepositoryFactory INSTANCE = new LocalRepositoryFactory();

    LocalRepositoryFactory() {
        super(2);
    }

    @Override
    public final BillingRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // androidApplication works only if the context given to Koin at startup is an Application;
        // ExplorersApplication passes itself.
        return new BillingRepository(ModuleExtKt.androidApplication(scope), (ProductRepository) scope.get(Reflection.getOrCreateKotlinClass(ProductRepository.class), null, null));
    }
}
