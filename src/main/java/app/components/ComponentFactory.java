/*
 * Stateless singleton that builds a ComponentInfo from the set of ComponentDescriptor values taken
 * from the container, plus the shared ComponentProvider.
 */
package app.components;

final class ComponentFactory implements n9.h_2 {
    private static final ComponentFactory instance = new ComponentFactory();

    private ComponentFactory() {
    }

    public static n9.h_2 getInstance() {
        return instance;
    }

    @Override
    public Object a(n9.e_2 container) {
        return new ComponentInfo(container.d(ComponentDescriptor.class), ComponentProvider.getInstance());
    }
}
