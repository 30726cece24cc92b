/*
 * A small dialog that shows a prompt and offers to share a subject and text through any app that
 * accepts plain text. Skip just closes it. Yes opens the system chooser and then closes.
 */
package galvetro.cardsnacks.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import galvetro.cardsnacks.R
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The three texts live only in these constructor fields, so a rebuilt instance would have lost
 * them.
 */
class ShareDialog(private val prompt: String = "", private val subject: String = "", private val content: String = "") :
    DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (a rotation or a restored process), it has lost its texts, so it
        // closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.share_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        requireView().findViewById<TextView>(R.id.reminder_text).apply {
            text = prompt
        }
        // Closes without sharing anything.
        requireView().findViewById<TextView>(R.id.reminder_skip).apply {
            onClick {
                dismiss()
            }
        }
        requireView().findViewById<TextView>(R.id.reminder_yes).apply {
            onClick {
                // A plain-text ACTION_SEND carries the subject and content as extras.
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_SUBJECT, subject)
                share.putExtra(Intent.EXTRA_TEXT, content)
                // A chooser with a null title lets the user pick the receiving app each time, and
                // the dialog closes once the chooser is started.
                startActivity(Intent.createChooser(share, null))
                dismiss()
            }
        }
    }
}
