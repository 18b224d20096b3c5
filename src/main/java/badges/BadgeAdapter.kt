package badges

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talberex.R
import com.talberex.common.models.Badge

/**
 * The badge grid of the awards screen: one cell per badge with its image and title. Badges the user
 * has not got are shown faded. A tap hands the badge to the callback.
 */
class BadgeAdapter(private val badges: List<Badge>, private val callback: (Badge) -> Unit) :
    RecyclerView.Adapter<BadgeAdapter.BadgeViewHolder>() {

    override fun getItemCount(): Int = badges.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder =
        BadgeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_badge, parent, false))

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        val badge = badges[position]
        val image = holder.itemView.findViewById<ImageView>(R.id.badgeImage)
        Glide.with(image).load(badge.image).into(image)
        image.alpha = if (badge.isSelected) 1f else 0.3f
        holder.itemView.findViewById<TextView>(R.id.badgeTitle).text = badge.title
        holder.itemView.setOnClickListener { callback(badge) }
    }

    class BadgeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
