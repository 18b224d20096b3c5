/*
 * Adapter for a row of users. Each row inflates item_template_people into a PersonViewHolder, and
 * binding passes the user at that position, together with the click callback, to the holder.
 */
package app.home.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talberex.R;
import com.talberex.common.models.Section;
import com.talberex.common.models.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class PeopleAdapter extends RecyclerView.Adapter<PersonViewHolder> {
    private final List<User> users;
    private final Function1<ItemEvent, Unit> onItemClick;


    public PeopleAdapter(List<User> list, Function1<? super ItemEvent, Unit> click) {
        super();
        this.users = list;
        // The cast narrows ? super ItemEvent to ItemEvent; it is unchecked, but only ItemEvents
        // are passed in, and any such callback accepts them.
        this.onItemClick = (Function1<ItemEvent, Unit>) click;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int i) {
        holder.setUser(this.users.get(i), this.onItemClick);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_people, parent, false);
        return new PersonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    // The section is not kept by this adapter.
    public final void bindSection(Section section) {
    }


}
