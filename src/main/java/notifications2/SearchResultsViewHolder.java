/*
 * Header row for search results. It shows a pluralized count of results with the number
 * highlighted, and it can hide itself when there are no results. The count view is found once and
 * cached.
 */
package notifications2;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;
import app.support.ViewUtils;

import kotlinx.android.extensions.LayoutContainer;

import java.util.HashMap;

public final class SearchResultsViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {

    private HashMap _$_findViewCache;

    private View containerView;

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(i);
        if (view == null) {
            View view1 = this.getContainerView();
            if (view1 == null) {
                return null;
            }

            view = view1.findViewById(i);
            this._$_findViewCache.put(i, view);
        }

        return view;
    }

    /**
     * The row is hidden only when number is 0 and show is true. With (0, false) it stays visible
     * showing the zero-results text; with (3, true) it is visible.
     */
    public final void showResultCount(int number, boolean show) {
        // The plural string is looked up by the resource name "search_number_results", and number
        // picks the plural form. The highlight then marks the number's decimal text, such as "12",
        // inside the result.
        String text = ViewUtils.getQuantityString(this.getContainerView().getContext(), "search_number_results", number);
        SpannableString spannable = new SpannableString(text);
        ViewUtils.highlight(spannable, String.valueOf(number));
        TextView textNumberResults = (TextView)this._$_findCachedViewById(ViewIds.textNumberResults);
        textNumberResults.setText(spannable);
        if (number == 0 && show) {
            textNumberResults = (TextView)this._$_findCachedViewById(ViewIds.textNumberResults);
            textNumberResults.setVisibility(View.GONE);
        } else {
            textNumberResults = (TextView)this._$_findCachedViewById(ViewIds.textNumberResults);
            textNumberResults.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }

    public SearchResultsViewHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
    }
}
