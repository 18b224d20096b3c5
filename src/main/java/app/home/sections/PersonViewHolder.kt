/*
 * Binds one user row in a home section, showing the avatar, premium badge, name and follower
 * count. A tap becomes an ItemEvent whose ProfileHandler carries the views to animate in a
 * shared-element transition.
 */
package app.home.sections

import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.di.withContext
import app.document.detail.ProfileHandler
import app.di.ImageOptions
import app.support.getPlural
import com.talberex.R
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls

internal class PersonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setUser(user: User, click: (ItemEvent) -> Unit) {
        itemView.apply {
            // The extra-small user image is cropped to a circle before it goes into personLogo.
            withContext(itemView.context).load(ImageUrls.userImageUrl(user, ImageUrls.ImageSize.XSMALL))
                .circleCrop()
                .transition(ImageOptions.defaultOptions())
                .into(findViewById<ImageView>(R.id.personLogo))

            // The badge shows only when subscribed is exactly true, so a null value hides it just
            // as false does.
            findViewById<AppCompatImageView>(R.id.personLogoPremium).isVisible = user.subscribed == true
            findViewById<TextView>(R.id.personName).text = user.displayName
            findViewById<TextView>(R.id.personFollowers).text =
                context.getPlural("user_followers", user.nbFollow)
            // The pair list is built inside the listener, so it reads the user's subscribed value
            // at tap time.
            setOnClickListener {
                val pair = mutableListOf(
                    Pair<View, String>(findViewById<ImageView>(R.id.personLogo), "transition_image")
                )
                // The badge joins the shared elements under the same test that set its visibility,
                // so a hidden badge is never animated.
                if (user.subscribed == true) {
                    pair.add(Pair(findViewById<AppCompatImageView>(R.id.personLogoPremium), "transition_premium"))
                }
                click.invoke(
                    ItemEvent(user = ProfileHandler(user.id, user.displayName, pair))
                )
            }
        }
    }
}
