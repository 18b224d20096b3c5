package app.di.factory;

import app.core.Koin;

import definition.BeanDefinition;

import functions.Function1;

import internal.Intrinsics;

import lang.Unit;

/**
 * Builds a new instance on every get and keeps none.
 */
public final class FactoryInstanceFactory<T> extends InstanceFactory<T> {
    public FactoryInstanceFactory(Koin koin, BeanDefinition<T> beanDefinition) {
        super(koin, beanDefinition);
        Intrinsics.g(koin, "koin");
        Intrinsics.g(beanDefinition, "beanDefinition");
    }

    @Override
    public void b() {
        Function1 onClose = (Function1) d().a().a();
        if (onClose != null) {
            // No instance is kept, so the close callback always receives null.
            Unit unit = (Unit) onClose.invoke((T) null);
        }
    }

    @Override
    public T get(InstanceContext context) {
        Intrinsics.g(context, "context");
        return this.create(context);
    }
}
