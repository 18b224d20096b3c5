/*
 * Binds a section header row: a title, and an optional button that runs an action the caller
 * supplies. bindSection$default lets callers leave out the button text and the action through mask
 * bits, then delegates to bindSection, which hides the button when no text is given. Child views
 * come from findCachedView, which memoises lookups under the container view.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talberex.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.android.extensions.LayoutContainer;

public final class SectionHeaderHolder extends RecyclerView.ViewHolder implements LayoutContainer {

    private final View containerView;
    private HashMap _$_findViewCache;

    // Bits 2 and 4 of the mask replace the button text and action with null.
    public static void bindSection$default(SectionHeaderHolder sectionHeaderHolder, String str, String str2, Function0 function0, int i, Object obj) {
        // The title is always passed through; no other mask bit changes anything.
        if ((i & 2) != 0) {
            str2 = null;
        }
        if ((i & 4) != 0) {
            function0 = null;
        }
        sectionHeaderHolder.bindSection(str, str2, function0);
    }

    public final void bindSection(String title, String buttonText, final Function0<Unit> function0) {
        Intrinsics.checkNotNullParameter(title, "title");
        TextView sectionTitle = (TextView) findCachedView(R.id.sectionTitle);
        Intrinsics.checkNotNullExpressionValue(sectionTitle, "sectionTitle");
        sectionTitle.setText(title);
        // Only a non-null text shows the button; an action alone never does, so a null text with
        // an action still hides it.
        if (buttonText != null) {
            TextView sectionButton = (TextView) findCachedView(R.id.sectionButton);
            Intrinsics.checkNotNullExpressionValue(sectionButton, "sectionButton");
            // 0 is View.VISIBLE; it is set on every bind because an earlier bind of this recycled
            // holder may have hidden the button.
            sectionButton.setVisibility(0);
            TextView sectionButton2 = (TextView) findCachedView(R.id.sectionButton);
            Intrinsics.checkNotNullExpressionValue(sectionButton2, "sectionButton");
            // setOnClickListener replaces any earlier listener, so the button only ever runs the
            // action from the latest bind.
            sectionButton2.setText(buttonText);
            ((TextView) findCachedView(R.id.sectionButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // A null action leaves the button visible but inert, as with
                    // bindSection("Recent", "All", null).
                    if (function0 != null) {
                        function0.invoke();
                    }
                }
            });
            return;
        }
        TextView sectionButton3 = (TextView) findCachedView(R.id.sectionButton);
        Intrinsics.checkNotNullExpressionValue(sectionButton3, "sectionButton");
        // 4 is View.INVISIBLE, so the button keeps its space and the title does not move.
        sectionButton3.setVisibility(4);
    }

    public SectionHeaderHolder(View containerView) {
        super(containerView);
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        this.containerView = containerView;
    }

    @Override // LayoutContainer
    public View getContainerView() {
        return containerView;
    }

    public View findCachedView(int key) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View findViewById = (View) _$_findViewCache.get(key);
        if (findViewById == null) {
            View containerView = getContainerView();
            if (containerView == null) {
                return null;
            }
            findViewById = containerView.findViewById(key);
            _$_findViewCache.put(key, findViewById);
        }
        return findViewById;
    }
}
