/*
 * A text view that underlines all of its text. Every `setText` call wraps the incoming text in a
 * `SpannableString` and spans an `UnderlineSpan` across its full length.
 */
package com.talberex.common.views

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class UnderlineTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Null becomes empty text, which gets a zero-length span.
        val spannableString = SpannableString(text ?: "")
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        super.setText(spannableString, type)
    }
}
