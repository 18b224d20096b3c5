package app.document.lists;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.u_2;

import com.talberex.common.models.Document;
import com.talberex.common.models.User;

import java.util.List;

public final class DocumentPagerAdapter extends u_2 {

    private final String sourceId;
    private final Double score;
    private final List<Document> items;
    private final boolean flag;
    private int currentPosition;

    public DocumentPagerAdapter(String id, Double score, List<Document> items, boolean flag,
                                FragmentManager fragmentManager) {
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
        Document document = fe.m_2.F(this.items, position);
        if (document == null) {
            document = new Document("0",
                    new User("0", null, null, null, null, null, null, null, 0, 0, 0, 0, null, null, null, null, 0, 0, 0,
                    0, null, null, null, null, null, 33554430, null), null, null, null, null, null, null, null, null, 0,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, 0, 0, 0, 0, 0, null, null, null, false, false, false, false, null, false, null, null, null,
                    null, 0L, 0L, null, null, null, null, null, null, null, null, null, null, false, false, null, null,
                    null, null, null, false, null, -4, -1, 7, null);
        }

        DocumentDetailFragment newInstance;
        if (position == this.currentPosition) {
            newInstance = DocumentDetailFragment.Companion.newInstance(document, this.sourceId,
                    !qe.k_2.a(this.score, 0.0D) ? this.score : null, this.flag);
        } else {
            newInstance = DocumentDetailFragment.Companion.newInstance$default(DocumentDetailFragment.Companion,
                    document, null, null, this.flag, 6, null);
        }

        if (this.items.size() == 1) {
            newInstance.showLoadingState();
        }

        return (Fragment)newInstance;
    }

    public final int getCurrentPosition() {
        return this.currentPosition;
    }

    public final List<Document> getItems() {
        return this.items;
    }

    public final void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
