/*
 * Draws a source bitmap onto a pooled ARGB_8888 bitmap of the same size, then paints a vertical
 * linear gradient over its whole area using the caller's colors and stops. The disk cache key is a
 * fixed ID, so every instance feeds the same bytes to the digest whatever colors are used.
 */
package com.talberex.common.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class GradientTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        throw AbstractMethodError()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    companion object {
        private const val ID = "Gradient"
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)

        fun createGradientBitmap(pool: BitmapPool, src: Bitmap, colors: IntArray, positions: FloatArray): Bitmap {
            val width  = src.width
            val height = src.height

            var result = pool.get(width, height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(result)
            canvas.drawBitmap(src, 0f, 0f, null)

            val paint = Paint()
            // The gradient runs from the top (y 0) to the bottom (y height), and CLAMP extends the
            // end colors beyond the stops; positions must have the same length as colors.
            val shader = LinearGradient(0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
            paint.shader = shader
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL

            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

            return result
        }
    }


}
