package app.document.lists;

import app.api.ConfigurationRepository;

public final class ConfigurationRepositoryLazy extends qe.l_2 implements pe.a_2 {
    final cg.c_2 $component;
    final pe.a_2 $parameters;
    final kg.a_2 $qualifier;

    public ConfigurationRepositoryLazy(cg.c_2 component, kg.a_2 qualifier, pe.a_2 parameters) {
        super(0);
        this.$component = component;
        this.$qualifier = qualifier;
        this.$parameters = parameters;
    }

    @Override
    public final Object c() {
        cg.c_2 scope = this.$component;
        return scope.getKoin().e().j().g(qe.q_2.b(ConfigurationRepository.class),
                this.$qualifier, this.$parameters);
    }
}
