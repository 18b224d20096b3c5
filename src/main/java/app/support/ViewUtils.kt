package app.support

import activity.BaseActivity
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale
import app.resources.SnackbarIds
import colors.ResourceColors
import com.google.android.material.snackbar.Snackbar
import kotlin.math.roundToInt
import permissions.PermissionStatus
import values.Colors
import values.Strings

/**
 * Apply a bold style to a text.
 * @param text text to apply this bold style to.
 */
fun SpannableString.bold(text: String?) {
    text?.let {
        // Only the first occurrence is styled. Text that is absent leaves the string unchanged.
        val boldStartIndex = indexOf(it)
        if (boldStartIndex >= 0) {
            setSpan(
                StyleSpan(Typeface.BOLD), boldStartIndex,
                boldStartIndex + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}

fun SpannableString.click(clickableSpan: ClickableSpan, text: String?) {
    text?.let {
        // Only the first occurrence becomes clickable. Text that is absent adds no span.
        val startIndex = indexOf(it)
        if (startIndex >= 0) {
            setSpan(
                clickableSpan, startIndex,
                startIndex + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}

fun Context.closeKeyboard(view: View, flags: Int = 0) {
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides whichever keyboard is attached to the view's window, so the view must already be
    // attached.
    imm.hideSoftInputFromWindow(view.windowToken, flags)
}

/**
 * Apply a color style to a text.
 * @param text text to apply this color style to.
 */
fun SpannableString.color(color: Int, text: String?) {
    text?.let {
        // Unlike bold, click and underline, the match here ignores case. The span still covers
        // only the first occurrence.
        val startIndex = indexOf(it, ignoreCase = true)
        if (startIndex >= 0) {
            setSpan(
                ForegroundColorSpan(color), startIndex,
                startIndex + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}

private fun Snackbar.setSnackbarTextSize(id: Int) {
    val textView: TextView = F().findViewById(id)
    // Text size is fixed at 12 dip whatever the theme sets.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
}

fun Context.dpToPixel(dp: Int): Int {
    val displayMetrics = this.resources.displayMetrics
    // Negative values pass through unscaled. At density 2.75, 10 dp gives 27.5, which rounds to 28
    // px.
    return if (dp >= 0) (dp * displayMetrics.density).roundToInt() else dp
}

/**
 * Looks up the string resource named by the key plus a plural rule suffix,
 * falling back to the plain key when no such resource exists.
 */
fun Context.getPlural(key: String?, count: Int, vararg args: Any) = key?.let {
    // Any count below 1, negatives included, picks the "none" rule. For example, key "item" with
    // count 3 looks up "item_plural_rule_many".
    val rule = if (count < 1) "_plural_rule_none" else if (count == 1) "_plural_rule_one" else "_plural_rule_many"

    val pluralId = resources.getIdentifier("${it}$rule", "string", packageName)

    // Without explicit args the count is the only format argument, so the plural string can show
    // it.
    val safeArguments = if (args.isNotEmpty()) args else arrayOf(count)
    if (pluralId != 0) String.format(resources.getString(pluralId), *safeArguments)
    else resources.getIdentifier(it, "string", packageName).let { safeId ->
        if (safeId != 0) resources.getString(safeId) else ""
    }
} ?: ""

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.isAndroidTv(): Boolean {
    val uiModeManager = this.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    val uiModeType = uiModeManager.currentModeType
    return (uiModeType == Configuration.UI_MODE_TYPE_TELEVISION)
}

/**
 * Start keyboard
 */
fun Context.openKeyboard(window: Window) = window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

/**
 * Converts dp to pixels using the system display metrics.
 */
fun dpToPixelSystem(dp: Int): Int = (
    dp * Resources.getSystem().displayMetrics.density
).roundToInt()

/**
 * True only when the permission is not granted and no rationale should be shown.
 */
fun BaseActivity.shouldDisplayPermissionErrorMsg(permission: String):
        Boolean = PermissionStatus.checkSelfPermission(
    this, permission
) != PackageManager.PERMISSION_GRANTED &&
        !shouldShowRequestPermissionRationale(this, permission)

fun showSnackbarWithSettings(
    view: View,
    openSettings: () -> Unit
) {
    val message = Strings.settingsSnackbarMessage
    val actionText = Strings.settingsSnackbarAction
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
    snackbar.h0(android.graphics.Color.WHITE)
    snackbar.setSnackbarTextSize(SnackbarIds.snackbarText)
    snackbar.setSnackbarTextSize(SnackbarIds.snackbarAction)
    snackbar.setAction(actionText) {
        openSettings()
    }
    snackbar.R()
}

/**
 * Apply bgColor to an snackbar.
 */
fun Snackbar.theme(
    @ColorRes bgColor: Int = Colors.snackbarBackground,
): Snackbar {
    F().findViewById<TextView>(SnackbarIds.snackbarText)?.setTextColor(
        android.graphics.Color.WHITE
    )
    F().setBackgroundColor(ResourceColors.getColor(context.resources, bgColor, null))
    return this
}

/**
 * Apply an underline style to a text.
 * @param text text to apply this underline style to.
 */
fun SpannableString.underline(text: String?) {
    text?.let {
        // Only the first occurrence is underlined. Text that is absent leaves the string
        // unchanged.
        val underlineStartIndex = indexOf(it)
        if (underlineStartIndex >= 0) {
            setSpan(
                UnderlineSpan(), underlineStartIndex,
                underlineStartIndex + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}
