/*
 * Shows a full-screen dialog telling the user that voice recording needs premium, offering cancel
 * or become-premium. After the layout is inflated, onViewCreated makes the window background
 * transparent and sizes main_content from getScreenSize less getStatusbarHeight. It then wires the
 * click handlers. Every button dismisses the dialog, and only become-premium also notifies the
 * listener.
 */
package galvetro.cardsnacks.screens.voicerecorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.getScreenSize
import galvetro.cardsnacks.utils.getStatusbarHeight

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The listener is optional; when it is null, become-premium only dismisses.
 */
class VoiceRecordingRequiresPremiumDialog(private val listener: Listener? = null) : DialogFragment() {
    companion object {
        const val TAG = "VoiceRecordingRequiresPremiumDialog"
    }

    interface Listener {
        fun onBecomePremium()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.voice_recording_requires_premium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        context?.apply {
            getScreenSize(this).apply {
                // Width takes x and height takes y of the screen size, less the status bar value,
                // so the content fills the screen below it.
                requireView().findViewById<ConstraintLayout>(R.id.main_content).layoutParams?.apply {
                    width = x

                    height = y - getStatusbarHeight(this@VoiceRecordingRequiresPremiumDialog)
                }
            }
        }
        // Any click that reaches main_content closes the dialog; the empty handler on background
        // keeps those clicks from closing it.
        requireView().findViewById<ConstraintLayout>(R.id.main_content).onClick { dismiss() }
        // Consume clicks on the dialog body
        requireView().findViewById<ConstraintLayout>(R.id.background).onClick { }

        requireView().findViewById<TextView>(R.id.voice_recording_requires_premium_cancel).onClick { dismiss() }

        requireView().findViewById<TextView>(R.id.voice_recording_requires_premium_become_premium).onClick {
            // The listener runs before dismiss.
            listener?.onBecomePremium()

            dismiss()
        }
    }
}
