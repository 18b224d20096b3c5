package app.di;

import app.api.ApiClient;

import com.talberex.common.network.DiagnosticRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class DiagnosticRepositoryFactory extends Lambda<DiagnosticRepository> implements Function2<mg.a_2, jg.a_2, DiagnosticRepository> {
    public static final DiagnosticRepositoryFactory INSTANCE = new DiagnosticRepositoryFactory();

    DiagnosticRepositoryFactory() {
        super(2);
    }

    @Override
    public final DiagnosticRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new DiagnosticRepository((ApiClient) scope.g(Reflection.b(ApiClient.class), null, null));
    }
}
