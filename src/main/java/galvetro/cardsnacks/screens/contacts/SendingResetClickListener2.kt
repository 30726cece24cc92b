package galvetro.cardsnacks.screens.contacts

import android.content.DialogInterface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import galvetro.cardsnacks.R

class SendingResetClickListener2(private val contacts: Contacts) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Same reset as SendingResetClickListener: hide the overlay, pause the animation and
        // rewind it to frame 0.
        contacts.requireView().findViewById<ConstraintLayout>(R.id.sending_card)?.post {
            contacts.requireView().findViewById<ConstraintLayout>(R.id.sending_card)
                    .visibility = View.GONE
            contacts.requireView().findViewById<LottieAnimationView>(R.id.loading_animation).pauseAnimation()
            contacts.requireView().findViewById<LottieAnimationView>(R.id.loading_animation).frame = 0
        }
    }
}
