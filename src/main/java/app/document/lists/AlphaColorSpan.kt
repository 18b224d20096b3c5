/*
 * Draws text in the span's colour at a chosen opacity. updateDrawState rebuilds the colour from
 * the stored alpha fraction and the colour's red, green and blue parts. Parcelling carries that
 * fraction after the parent's data.
 */
package app.document.lists

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.text.style.ForegroundColorSpan

class AlphaColorSpan : ForegroundColorSpan {
    /**
     * Starts at 0, so text stays invisible until setAlpha is called.
     */
    private var alpha = 0f

    constructor(color: Int) : super(color)

    private constructor(source: Parcel) : super(source) {
        alpha = source.readFloat()
    }

    private fun resolveColor(): Int {
        val foregroundColor = foregroundColor
        // This replaces the colour's own alpha; for example, 0.5 gives (0.5 × 255).toInt() = 127.
        return Color.argb(
            (alpha * 255f).toInt(),
            Color.red(foregroundColor),
            Color.green(foregroundColor),
            Color.blue(foregroundColor)
        )
    }

    fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    override fun describeContents() = 0

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.color = resolveColor()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeFloat(alpha)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlphaColorSpan?> = object : Parcelable.Creator<AlphaColorSpan?> {
            override fun createFromParcel(source: Parcel) = AlphaColorSpan(source)
            override fun newArray(size: Int) = arrayOfNulls<AlphaColorSpan>(size)
        }
    }
}
