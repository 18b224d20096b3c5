package app.di2;

import app.api.ConfigurationRepository;
import app.api.SearchRepository;
import app.api.UserRepository;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

import search.SearchViewModel;

final class MapDefinition extends Lambda<SearchViewModel> implements Function2<mg.a_2, jg.a_2, SearchViewModel> {
    public static final MapDefinition INSTANCE = new MapDefinition();

    MapDefinition() {
        super(2);
    }

    @Override
    public final SearchViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new SearchViewModel((SearchRepository) $receiver.g(Reflection.b(SearchRepository.class), null, null), (ConfigurationRepository) $receiver.g(Reflection.b(ConfigurationRepository.class), null, null), (UserRepository) $receiver.g(Reflection.b(UserRepository.class), null, null));
    }
}
