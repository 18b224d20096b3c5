/*
 * Factory that remembers a name and an Extractor. When asked for an instance, it builds a
 * ComponentDescriptor whose version is computed from the container's Context.
 */
package app.components;

import android.content.Context;

final class ContextualComponentFactory implements n9.h_2 {
    private final ComponentDefinitions.Extractor extractor;
    private final String name;

    private ContextualComponentFactory(String name, ComponentDefinitions.Extractor extractor) {
        this.name = name;
        this.extractor = extractor;
    }

    public static n9.h_2 create(String name, ComponentDefinitions.Extractor extractor) {
        return new ContextualComponentFactory(name, extractor);
    }

    @Override
    public Object a(n9.e_2 container) {
        // The extractor field has a raw type, so the Context is cast explicitly before extraction,
        // and the version is read only when this factory runs.
        return ComponentDescriptor.create(this.name, this.extractor.extract((Context) container.a(Context.class)));
    }
}
