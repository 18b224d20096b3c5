/*
 * Shows a list of suggestions as pages in a ViewPager. Each bindSuggestions call builds a new
 * SuggestionPagerAdapter that reports taps through suggestionClick and sets a 10 dp page margin.
 * It then swaps the page-change listener, whose only work is to report the newly selected
 * suggestion through suggestionSelected.
 */
package app.holders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talberex.R;
import app.support.ViewUtils;

import com.talberex.common.models.Suggestion;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.android.extensions.LayoutContainer;

public final class SuggestionsHolder extends RecyclerView.ViewHolder implements LayoutContainer {

    private final View containerView;

    /**
     * Holds the listener added by the last bind so the next bind can remove it; without that, a
     * recycled holder would collect listeners that each report from an old list to an old
     * callback.
     */
    private SuggestionPageListener suggestionPageListener;

    public final void bindSuggestions(List<Suggestion> list, Function1<? super Suggestion, Unit> suggestionClick, Function1<? super Suggestion, Unit> suggestionSelected) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(suggestionClick, "suggestionClick");
        Intrinsics.checkNotNullParameter(suggestionSelected, "suggestionSelected");
        Context context = getContainerView().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "containerView.context");
        // A fresh adapter is made on every bind, so the pages come from the current list.
        SuggestionPagerAdapter suggestionPagerAdapter = new SuggestionPagerAdapter(context, list, suggestionClick);
        // Views are found with findViewById on every bind; this holder keeps no view cache.
        final ViewPager viewPagerSuggestion = (ViewPager) getContainerView().findViewById(R.id.viewPagerSuggestion);
        Intrinsics.checkNotNullExpressionValue(viewPagerSuggestion, "containerView.viewPagerSuggestion");
        viewPagerSuggestion.setAdapter(suggestionPagerAdapter);
        ViewPager viewPagerSuggestion2 = (ViewPager) getContainerView().findViewById(R.id.viewPagerSuggestion);
        Intrinsics.checkNotNullExpressionValue(viewPagerSuggestion2, "containerView.viewPagerSuggestion");
        Context context2 = getContainerView().getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "containerView.context");
        viewPagerSuggestion2.setPageMargin(ViewUtils.dpToPx(context2, 10));
        // Null only before the first bind.
        if (suggestionPageListener != null) {
            viewPagerSuggestion.removeOnPageChangeListener(suggestionPageListener);
        }
        // The new listener captures this bind's list and callback.
        suggestionPageListener = new SuggestionPageListener(suggestionSelected, list);
        viewPagerSuggestion.addOnPageChangeListener(suggestionPageListener);
    }

    public SuggestionsHolder(View containerView) {
        super(containerView);
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        this.containerView = containerView;
    }

    @Override // LayoutContainer
    public View getContainerView() {
        return containerView;
    }

    /**
     * Only page selection matters here; both scroll callbacks are empty.
     */
    public static final class SuggestionPageListener implements ViewPager.OnPageChangeListener {
        final Function1 suggestionSelected;
        final List list;

        SuggestionPageListener(Function1 function1, List list) {
            this.suggestionSelected = function1;
            this.list = list;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected page's position indexes the list given at bind time, so selecting page
            // 2 reports list.get(2).
            suggestionSelected.invoke(list.get(position));
        }
    }
}
