/*
 * A Glide bitmap transformation. It first draws a gradient over the source bitmap with
 * `GradientTransformation.createGradientBitmap`, then rounds the corners of that result by
 * `roundingRadius`. `equals`, `hashCode` and the disk cache key all cover the radius plus the full
 * contents of the `colors` and `positions` arrays, so instances with equal values share cached
 * results.
 */
package com.talberex.common.views

import android.graphics.Bitmap
import android.graphics.Color
import com.bumptech.glide.util.Preconditions
import com.bumptech.glide.util.Util
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.nio.ByteBuffer
import java.security.MessageDigest
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

/**
 * Applies a gradient on Bitmaps and rounds their corners.
 * Uses variable number of colors and positions of the gradient points.
 */

class RoundedCornersGradientTransformation @JvmOverloads constructor(
    private val roundingRadius: Int,
    private val colors: IntArray = intArrayOf(Color.TRANSPARENT, Color.parseColor("#32000000"), Color.parseColor("#B3000000")),
    private val positions: FloatArray = floatArrayOf(0f, 0.5f, 1f)
) : BitmapTransformation() {

    companion object {
        private const val ID = "RoundedCornersGradient"
        private val ID_BYTES: ByteArray = ID.toByteArray(Key.CHARSET)
    }

    init {
        // A radius of zero or below throws `IllegalArgumentException` when the object is built.
        Preconditions.checkArgument(roundingRadius > 0, "roundingRadius must be greater than 0.")
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // `outWidth` and `outHeight` are not used; only the source bitmap, colours, positions and
        // radius decide the output.
        return TransformationUtils.roundedCorners(pool,
            GradientTransformation.createGradientBitmap(pool, toTransform, colors, positions),
            roundingRadius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // Three ints (radius and both array lengths) plus four bytes per colour and per position:
        // with the defaults that is 4 * (3 + 3 + 3) = 36 bytes. Because the lengths are written
        // too, different splits between colours and positions give different keys.
        val buffer = ByteBuffer.allocate(4 * (3 + colors.size + positions.size))
            .putInt(roundingRadius)
            .putInt(colors.size)
            .putInt(positions.size)
        colors.forEach { buffer.putInt(it) }
        positions.forEach { buffer.putFloat(it) }
        messageDigest.update(buffer.array())
    }

    /**
     * `contentEquals` compares array elements, since an array's own `equals` compares identity
     * only.
     */
    override fun equals(other: Any?) = when (other) {
        is RoundedCornersGradientTransformation -> {
            roundingRadius == other.roundingRadius &&
                colors.contentEquals(other.colors) &&
                positions.contentEquals(other.positions)
        }
        else -> false
    }

    /**
     * Combines `ID` with exactly the fields that `equals` compares, which keeps `hashCode`
     * consistent with `equals`.
     */
    override fun hashCode() = Util.hashCode(ID.hashCode(), Util.hashCode(roundingRadius,
        Util.hashCode(colors.contentHashCode(), positions.contentHashCode())))
}
