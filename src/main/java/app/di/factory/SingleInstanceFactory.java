/*
 * Keeps one instance per definition. get builds it under the object's lock on first use, stores it
 * in cachedInstance and then returns that same object until drop runs onClose and clears the
 * field. create returns the cached value when there is one and otherwise builds a new one without
 * storing it, so only get fills the cache. isCreated is a plain non-null test, so it reports false
 * again after drop.
 */
package app.di.factory;

import org.koin.core.Koin;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.instance.InstanceContext;
import org.koin.core.instance.InstanceFactory;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

/**
 * Holds one instance in cachedInstance until drop() clears it.
 */
public final class SingleInstanceFactory<T> extends InstanceFactory<T> {
    private T cachedInstance;

    public SingleInstanceFactory(Koin koin, BeanDefinition<T> beanDefinition) {
        super(koin, beanDefinition);
        Intrinsics.checkNotNullParameter(koin, "koin");
        Intrinsics.checkNotNullParameter(beanDefinition, "beanDefinition");
    }

    @Override
    public T create(InstanceContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object instance;
        // get holds this same monitor when it calls create, and Java locks let the holding thread
        // enter again.
        synchronized (this) {
            instance = this.cachedInstance;
            if (instance == null) {
                instance = super.create(context);
            } else if (instance == null) {
                throw new IllegalStateException("Single instance created couldn't return value".toString());
            }
        }
        return (T) instance;
    }

    @Override
    public void drop() {
        Function1 onClose = (Function1) getBeanDefinition().getCallbacks().getOnClose();
        if (onClose != null) {
            // cachedInstance is still null when drop runs before any get, so onClose can receive
            // null.
            Unit unit = (Unit) onClose.invoke(cachedInstance);
        }
        cachedInstance = null;
    }

    @Override
    public T get(InstanceContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Builds only when nothing is cached, meaning on the first get and after drop().
        Object instance;
        synchronized (this) {
            if (!isCreated()) {
                // create returns the existing object when one is cached, so storing it again
                // leaves the field unchanged.
                cachedInstance = create(context);
            }
            instance = cachedInstance;
        }
        // Reached when the build returns null, which leaves the cache empty so the next get tries
        // again.
        if (instance == null) {
            throw new IllegalStateException("Single instance created couldn't return value".toString());
        }
        return (T) instance;
    }


    @Override
    public boolean isCreated() {
        return this.cachedInstance != null;
    }

}
