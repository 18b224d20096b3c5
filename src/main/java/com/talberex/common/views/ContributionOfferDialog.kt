/*
 * Fragment that shows a contribution offer and reports a confirmation. In `onViewCreated` it loads
 * a drawable resource into the offer image, center-cropped and passed through
 * `RoundedCornersGradientTransformation`. It then routes taps on the whole view and on the offer
 * button to `listener.onConfirm()`. `listener` is taken from the host context on attach when that
 * context implements `ContributionOfferListener`, and is cleared on detach. Nothing here dismisses
 * the fragment after a tap.
 */
package com.talberex.common.views

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import app.di.ViewIds
import app.di.withContext
import app.support.ViewUtils
import app.upload.BaseFragment
import com.talberex.R

class ContributionOfferDialog : BaseFragment() {

    /**
     * Public and mutable, so a caller may assign it directly. `onAttach` replaces it only when the
     * context implements the interface, and `onDetach` always clears it.
     */
    var listener: ContributionOfferListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.dialog_contribution_offer, container, false)

    override fun getScreenName(): String = "Contribution_Offer_Modal"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ContributionOfferListener) listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same resource id serves as both source and placeholder. The transformation gets a 4
        // dp radius in pixels, plus three colors paired with the stops 0, 0.7 and 1.0:
        // transparent, the dark color at alpha 0x80, then the same color fully opaque.
        withContext(requireContext()).load(2131231268)
            .placeholder(ResourcesCompat.getDrawable(resources, 2131231268, null)).transform(
                com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                RoundedCornersGradientTransformation(
                    ViewUtils.dpToPixelSystem(4), intArrayOf(
                        Color.TRANSPARENT,
                        Color.parseColor("#80080C1C"),
                        Color.parseColor("#080C1C")
                    ),
                    floatArrayOf(
                        0.0f,
                        0.7f,
                        1.0f
                    )
                )
            ).into(requireView().findViewById<ImageView>(ViewIds.offerImage))
        // Both the root view and the button call the same `onConfirm`. If no listener is set, the
        // taps do nothing.
        view.setOnClickListener { listener?.onConfirm() }
        requireView().findViewById<Button>(ViewIds.offerButton).setOnClickListener { listener?.onConfirm() }
    }

    interface ContributionOfferListener {
        fun onConfirm()
    }
}
