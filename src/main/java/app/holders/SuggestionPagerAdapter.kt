/*
 * Supplies a ViewPager with one page per suggestion, each showing the suggestion's rounded small
 * image and title and reporting taps through the callback. Pages take 0.8 of the pager width in
 * portrait and 0.4 in landscape, so neighbouring pages stay partly visible. instantiateItem
 * returns the inflated view itself as the page key, which isViewFromObject compares and
 * destroyItem removes. getItemPosition reports POSITION_NONE, so every page is rebuilt on
 * notifyDataSetChanged.
 */
package app.holders

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.talberex.R
import com.talberex.common.models.Suggestion
import com.talberex.common.network.ImageUrls
import com.talberex.common.network.ImageUrls.ImageSize
import app.di.withContext
import app.support.dpToPx

class SuggestionPagerAdapter(
        private val context: Context,
        private val suggestions: List<Suggestion>,
        private val onSuggestionClick: (Suggestion) -> Unit)
    : PagerAdapter() {

    /**
     * Forces all pages to be recreated on any data change instead of reusing them.
     */
    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE

    override fun getPageWidth(position: Int): Float {
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) .4f else .8f
    }

    override fun getCount() = suggestions.size

    /**
     * Inflated without attaching so it can be added to the container explicitly once bound.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val suggestion = suggestions[position]
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_explorer_suggestion, container, false) as ConstraintLayout

        withContext(context)
            .load(ImageUrls.imageUrl(suggestion.id, ImageSize.SMALL))
            .transform(CenterCrop(), RoundedCorners(context.dpToPx(4)))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(view.findViewById<ImageView>(R.id.suggestionImage))

        view.findViewById<TextView>(R.id.suggestionTitle).text = suggestion.title
        view.setOnClickListener {
            onSuggestionClick(suggestion)
        }

        container.addView(view)
        return view
    }

    /**
     * Holds because instantiateItem returns the page view as its key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }
}
