/*
 * A scroll listener that, when more items are needed, marks itself as loading and passes its tag
 * to the callback given to the constructor.
 */
package com.talberex.common.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClickableItem extends EndlessScrollListener {
    private final Function1<String, Unit> callback;

    public ClickableItem(int visibleThreshold, Function1<? super String, Unit> callback) {
        super(visibleThreshold);
        this.callback = (Function1<String, Unit>) callback;
    }

    @Override
    public void onLoadMore() {
        // The loading flag is set before the callback runs, so it is already set during that call.
        setLoading(true);
        callback.invoke(getTag());
    }
}
