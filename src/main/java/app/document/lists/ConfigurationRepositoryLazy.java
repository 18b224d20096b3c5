package app.document.lists;

import app.api.ConfigurationRepository;

import org.koin.core.KoinComponent;

import org.koin.core.qualifier.Qualifier;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Fetches the ConfigurationRepository from the component's Koin container with the given qualifier
 * and parameters. ReportView and ReportContentView pass null for both.
 */
public final class ConfigurationRepositoryLazy extends Lambda implements Function0 {
    final KoinComponent koinComponent;

    final Qualifier qualifier;

    final Function0 parameters;

    public ConfigurationRepositoryLazy(KoinComponent component, Qualifier qualifierValue, Function0 parameterProvider) {
        super(0);
        koinComponent = component;
        qualifier = qualifierValue;
        parameters = parameterProvider;
    }

    @Override
    public final Object invoke() {
        return koinComponent.getKoin().get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), qualifier, parameters);
    }
}
