/*
 * Lists the tracks of one or more player renderers in a vertical, scrollable column on a dark
 * background, grouped per renderer under an optional bold header. setTracks builds the rows from
 * the base class's trackList, sorted by renderer type and deduplicated by name. Each row keeps its
 * TrackViewModel in its tag. A tap goes through the base handler first and then moves the check
 * mark to the tapped row among that renderer's rows.
 */
package com.talberex.common.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import app.support.dp
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.talberex.R

class ScrollableTrackSelectionView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TrackSelectionView(context, attrs, defStyleAttr) {


    /**
     * Column that holds the headers and track rows; it is also returned as the track container.
     */
    private val rootLayout: LinearLayout by lazy {
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
    }


    init {

        setBackgroundColor(ResourcesCompat.getColor(resources, R.color.darkBlue, null))

        val scrollView = NestedScrollView(context).apply {
            clipToPadding = false
            isFillViewport = true
            setPaddingRelative(0.dp, 16.dp, 0.dp, 30.dp)

            // A view built here is not laid out yet, so the listener path runs: it sets
            // MATCH_PARENT params after the first layout and unregisters itself first, so this
            // happens only once.
            if (ViewCompat.isLaidOut(this) && isLayoutRequested.not()) {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)

                        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    }
                })
            }
        }
        addView(scrollView)

        scrollView.addView(rootLayout)

    }

    private fun createComparator(rendererType: Int): Comparator<TrackViewModel> {
        return if (rendererType ==  C.TRACK_TYPE_VIDEO) {
            // For video the highest bitrate sorts first, so the distinctBy in setTracks keeps the
            // highest-bitrate track of each name.
            compareByDescending({it.bitrate})
        } else {
            compareBy({it.name})
        }
    }

    private fun createTrackView(viewModel: TrackViewModel): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_video_track, rootLayout, false)

        val title = view.findViewById<TextView>(R.id.trackName)
        title.text = viewModel.name

        val check = view.findViewById<ImageView>(R.id.check)
        check.visibility = if (viewModel.isSelected) View.VISIBLE else View.GONE

        view.tag = viewModel

        // Unsupported tracks stay clickable but are drawn at 30% opacity.
        if (viewModel.isNotSupported) {
            view.alpha = 0.3f
        }

        view.setOnClickListener { onTrackClicked(view, viewModel) }

        return view
    }

    override fun getTrackContainer(): ViewGroup = rootLayout

    override fun onTrackClicked(view: View, viewModel: TrackViewModel) {
        super.onTrackClicked(view, viewModel)

        // Header rows have no check view, so they are skipped before their tag is cast; only rows
        // of the same renderer lose their mark.
        rootLayout.children
                .filter { it.findViewById<ImageView>(R.id.check) != null && (it.tag as TrackViewModel).rendererIndex == viewModel.rendererIndex }
                .forEach { it.findViewById<ImageView>(R.id.check).visibility = View.GONE }

        val checkmark = view.findViewById<ImageView>(R.id.check)
        checkmark?.isVisible = true
    }

    override fun setTracks(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo?, renderersIndex: List<Int>, callback: TrackSelectionCallback?) {
        super.setTracks(mappedTrackInfo, renderersIndex, callback)

        for (rendererIndex in renderersIndex.distinct()) {
            if (mappedTrackInfo == null) continue

            val rendererType = mappedTrackInfo.getRendererType(rendererIndex)

            // The children already present mark where this renderer's group starts; with 5
            // children, for example, the header goes at 5 and rows inserted by index go at 6.
            val viewCount = rootLayout.childCount

            // The size check counts duplicates, so a list naming one renderer twice still gets a
            // header, while a lone video renderer gets none.
            val hasSection = renderersIndex.size > 1 || rendererType == C.TRACK_TYPE_AUDIO || rendererType == C.TRACK_TYPE_TEXT
            if (hasSection) {
                val headerView = TextView(context)
                val translationID = when (rendererType) {
                    C.TRACK_TYPE_AUDIO -> R.string.video_track_section_audio
                    C.TRACK_TYPE_VIDEO -> R.string.video_track_section_video
                    else -> R.string.video_track_section_subtitle
                }
                headerView.text = context.getString(translationID)
                headerView.setTextColor(Color.WHITE)
                headerView.textSize = 16f // sp
                headerView.setPaddingRelative(28.dp, 16.dp, 16.dp, 8.dp)
                headerView.typeface = Typeface.DEFAULT_BOLD
                headerView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_puce_red, 0, 0, 0)
                headerView.compoundDrawablePadding = 8.dp
                getTrackContainer().addView(headerView, viewCount)
            }

            trackList.asSequence()
                    .filter { it.isNotSupported.not() && it.rendererIndex == rendererIndex }
                    .sortedWith(createComparator(rendererType))
                    .distinctBy { it.name }
                    .forEach {
                        // Rows with unset track and group indices go directly under the header,
                        // and all other rows are appended at the end of the column.
                        if (it.trackIndex == C.INDEX_UNSET && it.groupIndex == C.INDEX_UNSET) {
                            rootLayout.addView(createTrackView(it), if (hasSection) viewCount + 1 else viewCount)
                        } else {
                            rootLayout.addView(createTrackView(it))
                        }
                    }

            // Unsupported tracks are inserted one by one at the same index, so they land above
            // this renderer's supported rows, in reverse order of the sorted list.
            trackList.asSequence()
                    .filter { it.isNotSupported && it.rendererIndex == rendererIndex  }
                    .sortedWith(createComparator(rendererType))
                    .distinctBy { it.name }
                    .forEach { rootLayout.addView(createTrackView(it), if (hasSection) viewCount + 1 else viewCount) }
        }

    }

}
