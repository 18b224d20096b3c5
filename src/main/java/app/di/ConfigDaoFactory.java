/*
 * Koin definition function that builds the ProductRepository singleton from the shared ApiClient.
 */
package app.di;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import app.api.ApiClient;
import app.api.ProductRepository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ConfigDaoFactory extends Lambda<ProductRepository> implements Function2<Scope, DefinitionParameters, ProductRepository> {
    public static final ConfigDaoFactory INSTANCE = new ConfigDaoFactory();

    ConfigDaoFactory() {
        super(2);
    }

    @Override
    public final ProductRepository invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Its definition is Kind.Single, so BillingRepository and PurchaseViewModel later receive
        // this same ProductRepository.
        return new ProductRepository((ApiClient) scope.get(Reflection.getOrCreateKotlinClass(ApiClient.class), null, null));
    }
}
