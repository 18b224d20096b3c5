/*
 * Creates a fresh instance on every get by delegating to the inherited create, so nothing is kept
 * between calls. Because no instance is held, isCreated always reports false and drop can only
 * pass null to the definition's onClose callback.
 */
package app.di.factory;

import org.koin.core.Koin;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.instance.InstanceContext;
import org.koin.core.instance.InstanceFactory;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class FactoryInstanceFactory<T> extends InstanceFactory<T> {
    public FactoryInstanceFactory(Koin koin, BeanDefinition<T> beanDefinition) {
        super(koin, beanDefinition);
        Intrinsics.checkNotNullParameter(koin, "koin");
        Intrinsics.checkNotNullParameter(beanDefinition, "beanDefinition");
    }

    @Override
    public void drop() {
        Function1 onClose = (Function1) getBeanDefinition().getCallbacks().getOnClose();
        // With no onClose registered, drop does nothing at all.
        if (onClose != null) {
            Unit unit = (Unit) onClose.invoke((T) null);
        }
    }

    @Override
    public boolean isCreated() {
        return false;
    }

    @Override
    public T get(InstanceContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return this.create(context);
    }
}
