package profile

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.talberex.R

/**
 * Shown on the profile right after a post was sent: the media is in the library while it is
 * checked. Closed with its button.
 */
class MediaSentDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.WhiteDialog)
            .setTitle(R.string.media_sent_title)
            .setMessage(R.string.media_sent_message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()
}
