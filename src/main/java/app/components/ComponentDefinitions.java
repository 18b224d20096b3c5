/*
 * Creates ComponentDescriptor registrations in two ways. create fixes the name and version
 * immediately, while createWithContext defers the version to ContextualComponentFactory, which
 * later applies the Extractor to a Context.
 */
package app.components;

import android.content.Context;

import n9.q_2;

public class ComponentDefinitions {

    /**
     * Turns a value into the string used as the descriptor's version.
     */
    public interface Extractor<T> {
        String extract(T value);
    }

    public static n9.d_2<?> create(String name, String version) {
        return n9.d_2.g(ComponentDescriptor.create(name, version), ComponentDescriptor.class);
    }

    public static n9.d_2<?> createWithContext(String name, Extractor<Context> extractor) {
        return n9.d_2.h(ComponentDescriptor.class).b(q_2.i(Context.class)).f(ContextualComponentFactory.create(name, extractor)).d();
    }
}
