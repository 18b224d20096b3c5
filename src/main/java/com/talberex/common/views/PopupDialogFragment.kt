/*
 * Shows a popup dialog whose image, title, description and call-to-action button are filled from
 * the `popup` property, and reports a tap on that button to a `PopupActionListener`. The listener
 * can be assigned directly, or is taken from the host context in `onAttach` when that context
 * implements the interface; `onDetach` clears it. The `popup` must be set before `onViewCreated`
 * runs, because the views are filled only once, there.
 */
package com.talberex.common.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.di.GlideApp
import app.di.ViewIds
import com.talberex.R
import com.talberex.common.models.Popup
import app.upload.BaseFragment
import app.support.dp
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class PopupDialogFragment : BaseFragment() {

    // region properties

    var listener: PopupActionListener? = null
    var popup: Popup? = null

    // endregion

    // region listener

    interface PopupActionListener {
        fun onPopupAction(popup: Popup?)
    }

    // endregion

    // region event handlers

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements the interface replaces the listener; otherwise a listener
        // assigned earlier is kept.
        if (context is PopupActionListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.dialog_popup, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Glide applies centre crop first and then 4 dp rounded corners, so the corners are cut on
        // the already cropped bitmap.
        GlideApp.with(requireContext())
            .load(popup?.image)
            .transform(CenterCrop(), RoundedCorners(4.dp))
            .into(requireView().findViewById<ImageView>(ViewIds.imageDialog))

        requireView().findViewById<TextView>(ViewIds.titleDialog).text = popup?.title
        requireView().findViewById<TextView>(ViewIds.descriptionDialog).text = popup?.description
        requireView().findViewById<Button>(ViewIds.buttonDialog).text = popup?.cta

        // An empty or unparseable colour string leaves the button's layout tint in place, because
        // `Color.parseColor` throws `IllegalArgumentException` on bad input and the catch swallows
        // it.
        popup?.ctaBackground?.let {
            if (it.isNotEmpty()) {
                try {
                    requireView()
                        .findViewById<Button>(ViewIds.buttonDialog)
                        .backgroundTintList = ColorStateList.valueOf(Color.parseColor(it))
                } catch (ignore: java.lang.Exception) {

                }
            }
        }

        // Follows the same rule as the tint above: a blank or invalid value keeps the layout's
        // text colour.
        popup?.ctaColor?.let {
            if (it.isNotEmpty()) {
                try {
                    requireView()
                        .findViewById<Button>(ViewIds.buttonDialog)
                        .setTextColor(Color.parseColor(it))
                } catch (ignore: java.lang.Exception) {

                }
            }
        }

        requireView().findViewById<Button>(ViewIds.buttonDialog).apply {
            setOnClickListener {
                // `popup` is read at click time, so a popup assigned after the view was built is
                // the one passed, even though the views still show the earlier one.
                listener?.onPopupAction(popup)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // With the listener cleared, a click that arrives after detach reaches no one.
        listener = null
    }

    override fun getScreenName() = "Modal_Popup"

    // endregion

}
