package app.di2;

import app.api.SearchRepository;

import holders.SearchResultsViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class TrackDefinition extends Lambda<SearchResultsViewModel> implements Function2<mg.a_2, jg.a_2, SearchResultsViewModel> {
    public static final TrackDefinition INSTANCE = new TrackDefinition();

    TrackDefinition() {
        super(2);
    }

    @Override
    public final SearchResultsViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new SearchResultsViewModel((SearchRepository) $receiver.g(Reflection.b(SearchRepository.class), null, null));
    }
}
