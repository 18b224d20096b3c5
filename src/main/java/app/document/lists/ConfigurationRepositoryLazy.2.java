package app.document.lists;

import app.api.ConfigurationRepository;

import app.core.KoinComponent;

import kg.Qualifier;

import pe.Function0;

import qe.Lambda;
import qe.Reflection;

/**
 * Fetches the ConfigurationRepository from the component's Koin container with the given qualifier
 * and parameters. ReportContentView passes null for both.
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
        return koinComponent.getKoin().e().j().g(Reflection.b(ConfigurationRepository.class), qualifier, parameters);
    }
}
