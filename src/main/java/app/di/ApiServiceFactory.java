package app.di;

import app.api.ConfigurationRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

import service.ApiService;

import storage.AvatarSettings;

final class ApiServiceFactory extends Lambda<ApiService> implements Function2<mg.a_2, jg.a_2, ApiService> {
    public static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

    ApiServiceFactory() {
        super(2);
    }

    @Override
    public final ApiService invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new ApiService(vf.b_2.a(scope), (AvatarSettings) scope.g(Reflection.b(AvatarSettings.class), null, null), (ConfigurationRepository) scope.g(Reflection.b(ConfigurationRepository.class), null, null));
    }
}
