/*
 * Adapts a section's documents to DocumentViewHolder items, using the display type resolved from
 * section both for the item layout and for each bind. section is lateinit and must be set before
 * the RecyclerView creates or binds any item. Clicks on an item, or on its play button, reach
 * clickListener as highlight events.
 */
package app.home.sections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.talberex.common.models.Document
import com.talberex.common.models.Section
import app.support.DisplayTypeResolver
import app.support.ViewUtils
import kotlin.math.roundToInt

open class SectionAdapter(
    val documents: List<Document>,
    private val glide: RequestManager,
    private val clickListener: (ItemEvent) -> Unit
) : RecyclerView.Adapter<DocumentViewHolder>() {

    private var showPremium = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val itemView = inflateItem(parent)
        return DocumentViewHolder(glide, itemView)
    }

    override fun getItemCount(): Int {
        return documents.size
    }

    /**
     * source is set after bind() because bind replaces documentItem with a new handler.
     */
    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val document = documents[position]
        holder.bind(document, DisplayTypeResolver.resolve(section), showPremium, clickListener)
        holder.documentItem?.source = section.id
        holder.containerView.setOnClickListener {
            clickListener.invoke(ItemEvent(highlight = holder.documentItem))
        }
    }

    private fun inflateItem(parent: ViewGroup): View {

        val displayType = DisplayTypeResolver.resolve(section)

        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(displayType.layout, parent, false)

        // A width of -1 makes the item as wide as the screen
        if (displayType.width == -1) {
            val layoutParams = itemView.layoutParams
            layoutParams.width = ViewUtils.screenWidth(parent.context)
            // The height follows the display type's ratio; for example, a 1080 px screen and a
            // ratio of 0.5 give a height of 540 px.
            layoutParams.height = (ViewUtils.screenWidth(parent.context) * displayType.ratio).roundToInt()
            itemView.layoutParams = layoutParams
        }

        return itemView
    }

    lateinit var section: Section
}
