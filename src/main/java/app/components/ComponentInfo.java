/*
 * Produces a space-separated "name/version" summary of components. The injected descriptors are
 * summarised once, at construction, and getDescription adds the provider's descriptors at each
 * call, so later changes to the provider still appear.
 */
package app.components;

import java.util.Iterator;
import java.util.Set;

import n9.q_2;

public class ComponentInfo implements DescribedComponent {
    private final String description;
    private final ComponentProvider provider;

    ComponentInfo(Set<ComponentDescriptor> descriptors, ComponentProvider componentProvider) {
        // With descriptors a/1 and b/2 this stores "a/1 b/2", in the set's iteration order. An
        // empty set gives "".
        this.description = describeDependencies(descriptors);
        this.provider = componentProvider;
    }

    public static n9.d_2<DescribedComponent> getComponent() {
        return n9.d_2.a(DescribedComponent.class).b(q_2.k(ComponentDescriptor.class)).f(ComponentFactory.getInstance()).d();
    }

    private static String describeDependencies(Set<ComponentDescriptor> descriptors) {
        StringBuilder builder = new StringBuilder();
        Iterator<ComponentDescriptor> iterator = descriptors.iterator();
        while (iterator.hasNext()) {
            ComponentDescriptor descriptor = iterator.next();
            builder.append(descriptor.getName());
            builder.append('/');
            builder.append(descriptor.getVersion());
            // The check means a separator goes only between entries, so the text has no trailing
            // space.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getDescription() {
        if (this.provider.getDescriptors().isEmpty()) {
            return this.description;
        }
        // With the stored "a/1 b/2" and a provider holding c/3, this returns "a/1 b/2 c/3".
        return this.description + " " + describeDependencies(this.provider.getDescriptors());
    }
}
