/*
 * Listens for a dialog button click and, whichever button was pressed, hides the Contacts sending
 * overlay. It also pauses the loading animation and resets it to frame 0.
 */
package galvetro.cardsnacks.screens.contacts

import android.content.DialogInterface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import galvetro.cardsnacks.R

class SendingResetClickListener(private val contacts: Contacts) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The reset is posted to the overlay view, so the visibility and animation changes run on
        // the UI thread.
        contacts.requireView().findViewById<ConstraintLayout>(R.id.sending_card)?.post {
            contacts.requireView().findViewById<ConstraintLayout>(R.id.sending_card)
                    .visibility = View.GONE
            contacts.requireView().findViewById<LottieAnimationView>(R.id.loading_animation).pauseAnimation()
            contacts.requireView().findViewById<LottieAnimationView>(R.id.loading_animation).frame = 0
        }
    }
}
