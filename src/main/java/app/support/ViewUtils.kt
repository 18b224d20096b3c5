/*
 * Helpers for Android UI code. They put bold, colour, underline or click spans on the first match
 * of a substring, convert dp to pixels, show or hide the soft keyboard, and read screen size and
 * device type. They also pick a plural string resource by key, style snackbars and show one that
 * leads to settings. The top-level functions share no state. The ViewUtils object forwards to them
 * through @JvmStatic members so Java can call them as static methods.
 */
package app.support

import android.app.Activity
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
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale
import androidx.fragment.app.Fragment
import app.resources.SnackbarIds
import app.upload.BaseActivity
import com.google.android.material.snackbar.Snackbar
import kotlin.math.roundToInt
import values.Colors
import values.Strings

/**
 * Apply a bold style to a text.
 * @param text text to apply this bold style to.
 */
fun SpannableString.bold(text: String?) {
    // Only the first case-sensitive match is spanned. A null or absent text leaves the string
    // unchanged. For "Hello World" and "World" the span covers 6 to 11, and text inserted at index
    // 6 would join it.
    text?.let {
        val boldStartIndex = indexOf(it)
        if (boldStartIndex >= 0) {
            setSpan(
                StyleSpan(Typeface.BOLD), boldStartIndex,
                boldStartIndex + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}

/**
 * Sets the caller's ClickableSpan on the first case-sensitive match. Nothing happens when the text
 * is null or not found.
 */
fun SpannableString.click(clickableSpan: ClickableSpan, text: String?) {
    text?.let {
        val startIndex = indexOf(it)
        if (startIndex >= 0) {
            setSpan(
                clickableSpan, startIndex,
                startIndex + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}

fun Context.hideKeyboard(view: View, flags: Int = 0) {
    // The keyboard is hidden for the window that the given view belongs to, through its window
    // token.
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, flags)
}

/**
 * Apply a color style to a text.
 * @param text text to apply this color style to.
 */
fun SpannableString.color(color: Int, text: String?) {
    text?.let {
        // Unlike bold and underline, this match ignores case, so "world" colours "World". The span
        // length is the query's length.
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
    // The !! throws when the id is not in the snackbar's view. The size is in dip, so the user's
    // font scale does not apply.
    val textView: TextView = view.findViewById(id)!!
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
}

fun Context.dpToPx(dp: Int): Int {
    val displayMetrics = this.resources.displayMetrics
    // Negative values are returned unscaled, so -2 stays -2. At density 2.625, 10 dp is 26.25 and
    // rounds to 26.
    return if (dp >= 0) (dp * displayMetrics.density).roundToInt() else dp
}

/**
 * Looks up the string resource named by the key plus a plural rule suffix,
 * falling back to the plain key when no such resource exists.
 */
fun Context.getPlural(key: String?, count: Int, vararg args: Any) = key?.let {
    // A count of 0 or less picks "none", 1 picks "one", and anything above picks "many". For key
    // "items" and count 3 the name is "items_plural_rule_many".
    val rule = if (count < 1) "_plural_rule_none" else if (count == 1) "_plural_rule_one" else "_plural_rule_many"

    // getIdentifier returns 0 when no string resource has that name.
    val pluralId = resources.getIdentifier("${it}$rule", "string", packageName)

    // With no extra args, the count itself is the format argument, so "%d items" with 3 gives "3
    // items".
    val safeArguments = if (args.isNotEmpty()) args else arrayOf(count)
    // The plain-key string is returned unformatted. When neither resource exists, or the key is
    // null, the result is "".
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
    // True only for the television UI mode type.
    return (uiModeType == Configuration.UI_MODE_TYPE_TELEVISION)
}

/**
 * Start keyboard
 */
fun Context.showKeyboard(window: Window) = window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

/**
 * Converts dp to pixels using the system display metrics.
 */
fun dpToPixelSystem(dp: Int): Int = (
    dp * Resources.getSystem().displayMetrics.density
).roundToInt()

/**
 * True when the permission is not granted and no rationale should be shown. Android also reports
 * no rationale before the first request, so a permission never asked for reads as true here.
 */
fun BaseActivity.isPermissionPermanentlyDenied(permission: String):
        Boolean = ContextCompat.checkSelfPermission(
    this, permission
) != PackageManager.PERMISSION_GRANTED &&
        !shouldShowRequestPermissionRationale(this, permission)

fun showSettingsSnackbar(
    view: View,
    openSettings: () -> Unit
) {
    val message = Strings.settingsSnackbarMessage
    val actionText = Strings.settingsSnackbarAction
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
    snackbar.setActionTextColor(android.graphics.Color.WHITE)
    // Both the message and action views are set to 12 dip. The call throws if either id is
    // missing.
    snackbar.setSnackbarTextSize(SnackbarIds.snackbarText)
    snackbar.setSnackbarTextSize(SnackbarIds.snackbarAction)
    // openSettings runs only when the action is tapped.
    snackbar.setAction(actionText) {
        openSettings()
    }
    snackbar.show()
}

/**
 * Apply bgColor to an snackbar.
 */
fun Snackbar.styleSnackbar(
    @ColorRes bgColor: Int = Colors.snackbarBackground,
): Snackbar {
    // The safe call skips a missing text view, unlike setSnackbarTextSize, which throws.
    view.findViewById<TextView>(SnackbarIds.snackbarText)?.setTextColor(
        android.graphics.Color.WHITE
    )
    // bgColor is a colour resource id, resolved without a theme.
    view.setBackgroundColor(ResourcesCompat.getColor(context.resources, bgColor, null))
    // Returns the same snackbar so calls can be chained.
    return this
}

/**
 * Apply an underline style to a text.
 * @param text text to apply this underline style to.
 */
fun SpannableString.underline(text: String?) {
    // Underlines the first case-sensitive match. Null or absent text is ignored.
    text?.let {
        val underlineStartIndex = indexOf(it)
        if (underlineStartIndex >= 0) {
            setSpan(
                UnderlineSpan(), underlineStartIndex,
                underlineStartIndex + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}

/**
 * Converts dp to pixels with the fragment's context.
 */
fun Fragment.dpToPx(dp: Int): Int = requireContext().dpToPx(dp)

/**
 * Converts dp to pixels using the system display metrics, as in `8.dp`.
 */
val Int.dp: Int
    get() = dpToPixelSystem(this)

/**
 * The same helpers for callers that name them as `ViewUtils.x(...)`, from Kotlin and Java.
 */
object ViewUtils {

    // Uses system-wide display metrics rather than a given context's resources.
    @JvmStatic
    fun dpToPixelSystem(dp: Int): Int = app.support.dpToPixelSystem(dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

    // Java-facing name for Context.getScreenWidth.
    @JvmStatic
    fun screenWidth(context: Context): Int = context.getScreenWidth()

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.getScreenHeight()

    /**
     * The distance a view slides in from: the full screen height.
     */
    @JvmStatic
    fun displayOffset(activity: Activity): Float = activity.getScreenHeight().toFloat()

    /**
     * True on devices whose smallest width is at least 600dp.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    // Returns "" for a null key or when no matching resource exists, as getPlural does.
    @JvmStatic
    fun getQuantityString(context: Context, key: String?, count: Int, vararg args: Any): String =
        context.getPlural(key, count, *args)

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) = context.hideKeyboard(view)

    // @JvmOverloads also gives Java a one-argument form that uses the default background.
    @JvmStatic
    @JvmOverloads
    fun styleSnackbar(snackbar: Snackbar, @ColorRes bgColor: Int = Colors.snackbarBackground): Snackbar =
        snackbar.styleSnackbar(bgColor)

    // From Java the callback is a Kotlin Function0 returning Unit.
    @JvmStatic
    fun showSettingsSnackbar(view: View, openSettings: () -> Unit) =
        app.support.showSettingsSnackbar(view, openSettings)

    @JvmStatic
    fun isPermissionPermanentlyDenied(activity: BaseActivity, permission: String): Boolean =
        activity.isPermissionPermanentlyDenied(permission)

    // "highlight" here means bold only.
    @JvmStatic
    fun highlight(spannable: SpannableString, text: String?) = spannable.bold(text)

    @JvmStatic
    fun setSpanColor(spannable: SpannableString, color: Int, text: String?) = spannable.color(color, text)

    @JvmStatic
    fun setSpanClick(spannable: SpannableString, clickableSpan: ClickableSpan, text: String?) =
        spannable.click(clickableSpan, text)

    // Only underlines the text. No click span is added.
    @JvmStatic
    fun applyLinkStyle(spannable: SpannableString, text: String?) = spannable.underline(text)
}
