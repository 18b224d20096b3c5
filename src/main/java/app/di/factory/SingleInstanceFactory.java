package app.di.factory;

import app.core.Koin;

import definition.BeanDefinition;

import functions.Function1;

import internal.Intrinsics;

import lang.Unit;

/**
 * Holds one instance in cachedInstance until b() clears it.
 */
public final class SingleInstanceFactory<T> extends InstanceFactory<T> {
    private T cachedInstance;

    public SingleInstanceFactory(Koin koin, BeanDefinition<T> beanDefinition) {
        super(koin, beanDefinition);
        Intrinsics.g(koin, "koin");
        Intrinsics.g(beanDefinition, "beanDefinition");
    }

    @Override
    public T create(InstanceContext context) {
        Intrinsics.g(context, "context");
        Object instance;
        synchronized (this) {
            instance = this.cachedInstance;
            // create only reads the cache. Storing the result is done by get.
            if (instance == null) {
                instance = super.create(context);
            } else if (instance == null) {
                throw new IllegalStateException("Single instance created couldn't return value".toString());
            }
        }
        return (T) instance;
    }

    @Override
    public void b() {
        Function1 onClose = (Function1) d().a().a();
        if (onClose != null) {
            // The callback may receive null if nothing was created. Clearing the field afterwards
            // makes the next get build a new instance.
            Unit unit = (Unit) onClose.invoke(cachedInstance);
        }
        cachedInstance = null;
    }

    @Override
    public T get(InstanceContext context) {
        Intrinsics.g(context, "context");
        // Builds only when nothing is cached, meaning on the first get and after b().
        if (!e()) {
            cachedInstance = create(context);
        }
        Object instance = cachedInstance;
        // Reached when create returned null.
        if (instance == null) {
            throw new IllegalStateException("Single instance created couldn't return value".toString());
        }
        return (T) instance;
    }


    public boolean e() {
        return this.cachedInstance != null;
    }

}
