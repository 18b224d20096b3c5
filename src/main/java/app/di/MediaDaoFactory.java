package app.di;

import app.api.ApiClient;
import app.api.ConfigurationRepository;
import app.api.UploadRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class MediaDaoFactory extends Lambda<UploadRepository> implements Function2<mg.a_2, jg.a_2, UploadRepository> {
    public static final MediaDaoFactory INSTANCE = new MediaDaoFactory();

    MediaDaoFactory() {
        super(2);
    }

    @Override
    public final UploadRepository invoke(mg.a_2 scope, jg.a_2 it) {
        Intrinsics.f(scope, "$receiver");
        Intrinsics.f(it, "it");
        return new UploadRepository((ApiClient) scope.g(Reflection.b(ApiClient.class), null, null), (ConfigurationRepository) scope.g(Reflection.b(ConfigurationRepository.class), null, null));
    }
}
