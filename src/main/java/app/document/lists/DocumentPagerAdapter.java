/*
 * Supplies one DocumentDetailFragment per document to a state-saving pager, and reads the page
 * count live from the items list. getItem passes the source id and score only to the page at
 * currentPosition, which the caller sets through setCurrentPosition; other pages get neither. When
 * the list holds a single document, that page's fragment is activated as soon as it is created.
 */
package app.document.lists;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talberex.common.models.Document;
import com.talberex.common.models.User;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentPagerAdapter extends FragmentStatePagerAdapter {

    private final String sourceId;
    private final Double score;
    private final List<Document> items;
    private final boolean flag;
    private int currentPosition;

    public DocumentPagerAdapter(String id, Double score, List<Document> items, boolean flag,
                                FragmentManager fragmentManager) {
        // Behavior 1 is FragmentStatePagerAdapter's mode that resumes only the current fragment.
        super(fragmentManager, 1);
        this.sourceId = id;
        this.score = score;
        this.items = items;
        this.flag = flag;
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Document document = CollectionsKt.getOrNull(this.items, position);
        // getOrNull returns null for a position outside the list, so such a page shows a
        // placeholder document with id "0" and empty fields instead of throwing.
        if (document == null) {
            document = new Document("0", new User("0", null, null, null, null, false, null, null, 0, 0, 0, 0, null, null, null, null, 0, 0, 0, 0,
                    null, null, new LinkedHashMap(), null, null), null, null, null, null, null, null, null,
                    CollectionsKt.emptyList(), 0, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, 0, 0, 0, 0, 0, null, null, null, false, false, false, false, null, false, null, null,
                    null, null, 0L, 0L, null, null, null, null, null, 0, false, null, null, null, false, false, false, null, null,
                    null, null, false, null);
        }

        DocumentDetailFragment newInstance;
        if (position == this.currentPosition) {
            // A score of 0.0 is passed as null, and a null score also stays null.
            newInstance = DocumentDetailFragment.Companion.newInstance(document, this.sourceId,
                    !Intrinsics.areEqual(this.score, 0.0D) ? this.score : null, this.flag);
        } else {
            newInstance = DocumentDetailFragment.Companion.newInstance(document, null, null, this.flag);
        }

        if (this.items.size() == 1) {
            newInstance.activate();
        }

        return (Fragment)newInstance;
    }

    public final int getCurrentPosition() {
        return this.currentPosition;
    }

    public final List<Document> getItems() {
        return this.items;
    }

    /**
     * getItem reads this only when it creates a fragment, so it must be set before the pager asks
     * for that page.
     */
    public final void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
