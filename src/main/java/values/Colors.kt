package values

import androidx.annotation.ColorRes
import com.talberex.R

/**
 * Color resources shared by the snackbars.
 */
object Colors {
    @ColorRes val snackbarBackground = R.color.dark
}
