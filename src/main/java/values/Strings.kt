package values

import androidx.annotation.StringRes
import com.talberex.R

/**
 * String resources shared by the network errors and the snackbars.
 */
object Strings {
    @StringRes val connectionError = R.string.connection_error
    @StringRes val genericError = R.string.generic_error
    @StringRes val settingsSnackbarAction = R.string.settings_snackbar_action
    @StringRes val settingsSnackbarMessage = R.string.settings_snackbar_message
}
