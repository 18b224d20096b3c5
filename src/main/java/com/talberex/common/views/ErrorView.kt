/*
 * A themed error screen with a message, an icon and an action button, all styled from XML
 * attributes with resource defaults. The constructor inflates the layout and reads every attribute
 * into fields. onFinishInflate then copies them onto the child views, so the styling takes effect
 * only after inflation finishes. Callers can change the texts and set a click callback afterwards.
 */
package com.talberex.common.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import app.di.AttrIds
import app.di.ViewIds

import com.talberex.R

class ErrorView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributes, defStyle) {

    private var errorMessage: String? = null
    @ColorInt
    private var errorColor: Int = 0
    /**
     * Pixel size, applied with COMPLEX_UNIT_PX so it is not scaled a second time.
     */
    private var errorTextSize: Int = 0
    @ColorInt
    private var iconTint: Int? = null
    private var icon: Drawable? = null
    private var buttonBackground: Drawable? = null
    /**
     * Stays null unless the attribute is set; when null, buttonBackground is used instead of a
     * flat color.
     */
    @ColorInt
    private var buttonColor: Int? = null
    /**
     * Assigned in init, so it is set before onFinishInflate reads it.
     */
    private lateinit var buttonText: String
    @ColorInt
    private var buttonTextColor: Int = 0
    private var buttonTextSize: Int = 0
    private var buttonTextStyle: Int = 0

    init {
        inflate(context, R.layout.view_error, this)
        // Attributes are read by their index in AttrIds.attributeIds; every field falls back to a
        // resource when its attribute is missing.
        context.theme.obtainStyledAttributes(attributes, AttrIds.attributeIds, 0, 0).apply {
            try {
                val themeErrorMessage = getString(8)
                errorMessage = themeErrorMessage ?: resources.getString(R.string.error_500_message)
                errorColor = getColor(
                    9,
                    ResourcesCompat.getColor(
                        resources,
                        R.color.colorAccent,
                        null
                    )
                )
                errorTextSize = getDimensionPixelSize(
                    10,
                    resources.getDimensionPixelSize(R.dimen.text_18)
                )
                // hasValue is checked first because getColor would otherwise return the fallback
                // and tint every icon.
                if (hasValue(7)) iconTint = getColor(
                    7,
                    ResourcesCompat.getColor(
                        resources,
                        R.color.colorAccent,
                        null
                    )
                )
                icon = getDrawable(6)
                    ?: VectorDrawableCompat.create(
                        resources,
                        R.drawable.ic_error_black_24dp,
                        null
                    )
                buttonBackground = getDrawable(1)
                    ?: ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.button_error_action,
                        null
                    )
                // Same reason: without hasValue the primary color would always replace the
                // background drawable.
                if (hasValue(0))
                    buttonColor = getColor(
                        0,
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorPrimary,
                            null
                        )
                    )
                // A missing button label falls back to the same error message string as the
                // message text.
                buttonText = getString(2)
                    ?: resources.getString(R.string.error_500_message)
                buttonTextColor = getColor(
                    3,
                    ResourcesCompat.getColor(
                        resources,
                        R.color.colorAccent,
                        null
                    )
                )
                buttonTextSize = getDimensionPixelSize(
                    4,
                    resources.getDimensionPixelSize(R.dimen.text_18)
                )
                // The style defaults to bold when the attribute is absent.
                buttonTextStyle = getInt(5, Typeface.BOLD)
            } finally {
                // The typed array is released even if reading an attribute throws.
                recycle()
            }
        }
    }

    /**
     * Replaces any earlier listener on the action button with one that runs callback.
     */
    fun setOnButtonClickListener(callback: () -> Unit) {
        findViewById<AppCompatButton>(ViewIds.button_error_action)
            .setOnClickListener(
                CallbackClickListener(
                    callback
                )
            )
    }

    fun setErrorText(text: String) {
        findViewById<AppCompatTextView>(ViewIds.text_error).text = text
    }

    fun setButtonText(text: String) {
        findViewById<AppCompatButton>(ViewIds.button_error_action).text = text
    }

    private class CallbackClickListener(private val callback: () -> Unit) :
        OnClickListener {
        override fun onClick(v: View) {
            callback()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatTextView>(ViewIds.text_error).let {
            it.text = errorMessage
            it.setTextColor(errorColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize.toFloat())
        }
        findViewById<AppCompatButton>(ViewIds.button_error_action).let {
            it.text = buttonText
            it.setTextColor(buttonTextColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize.toFloat())
            // Keeps the button's current typeface family and changes only its style.
            it.setTypeface(it.typeface, buttonTextStyle)
            // A set buttonColor turns the background into a flat color; otherwise the themed or
            // default drawable is used.
            buttonColor.let { color ->
                if (color != null) it.setBackgroundColor(color)
                else it.background = buttonBackground
            }
        }

        findViewById<AppCompatImageView>(ViewIds.image_error).let {
            it.setImageDrawable(icon)
            // Without a tint attribute the drawable keeps its own colors.
            iconTint?.let { tint ->
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(tint))
            }
        }
    }
}
