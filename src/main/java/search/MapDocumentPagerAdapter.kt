/*
 * Builds the pages of a ViewPager from a list of map items. Each page is an inflated card showing
 * the title, the author, an optional video duration, a round avatar and a rounded thumbnail.
 * instantiateItem adds the view to the container and returns that same view as the page key, so
 * isViewFromObject compares by identity and destroyItem casts it back to remove it.
 * currentPosition decides which page shows the red marker. Because getItemPosition always returns
 * POSITION_NONE, a data-set change rebuilds every page and so applies a new currentPosition.
 */
package search

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.PagerAdapter
import app.di.withContext
import app.support.ViewUtils
import com.talberex.R
import com.talberex.common.models.DocumentType
import com.talberex.common.models.MapItem
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls
import kotlinx.android.synthetic.main.item_map_document.view.*
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.di.ImageOptions

class MapDocumentPagerAdapter(private val context: Context, val items: List<MapItem>, private val callback: (MapItem, View, String?) -> Unit) : PagerAdapter() {

    /**
     * Read only while a page is built, so pages already on screen keep their old marker until the
     * adapter is notified of a change.
     */
    var currentPosition: Int = 0

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val item = items[position]
        val view = LayoutInflater.from(context).inflate(R.layout.item_map_document, container, false) as ConstraintLayout

        view.title.text = item.title
        view.title.typeface = ResourcesCompat.getFont(context, R.font.mars)
        view.authorName.text = item.userName
        view.markerRed.visibility = if (position == currentPosition) View.VISIBLE else View.INVISIBLE
        view.tag = item.id

        // The duration label shows only for VIDEO items with a non-null, non-empty duration. For
        // example, a null duration sets it to GONE, so it takes no space in the layout.
        if (item.type == DocumentType.VIDEO.name && item.duration?.isNotEmpty() == true) {
            view.textVideoDuration.text = item.duration
            view.textVideoDuration.visibility = View.VISIBLE
        } else {
            view.textVideoDuration.visibility = View.GONE
        }

        withContext(context).load(ImageUrls.userImageUrl(User(item.userId), ImageUrls.ImageSize.XXSMALL))
                .circleCrop()
                .into(view.userImage)

        withContext(context).load(ImageUrls.imageUrl(item.id, ImageUrls.ImageSize.SMALL))
                .transform(CenterCrop(), RoundedCorners(ViewUtils.dpToPx(context, 4)))
                .transition(ImageOptions.defaultOptions())
                .into(view.image)

        // The callback gets the item, the tapped page view and the same SMALL image URL that the
        // thumbnail was loaded from.
        view.setOnClickListener { callback(item, view, ImageUrls.imageUrl(item.id, ImageUrls.ImageSize.SMALL)) }

        container.addView(view)
        return view
    }


    override fun getPageWidth(position: Int): Float {
        // Gives the share of the pager width each page takes: 0.4 in landscape fits about 2.5
        // pages, and 0.8 in portrait leaves part of the next page in view.
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 0.4f else 0.8f
    }

    override fun getCount(): Int = items.size

    /**
     * The object is the view returned by instantiateItem, which is why the cast holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) = container.removeView(view as View?)

    /**
     * Marking every page as changed makes the pager destroy and re-instantiate them all on a
     * data-set change.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

}
