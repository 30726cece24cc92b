/*
 * Shows a rate-the-app nag with yes and no choices, and each choice opens a confirmation dialog.
 * Confirming yes opens the store listing. Confirming no reads a configured feedback URL on the
 * background thread and opens it, or sends a feedback email when the URL is blank. The companion
 * checks on the background thread whether the nag may show, then posts the show back to the UI
 * thread.
 */
package galvetro.cardsnacks.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.utils.openGooglePlay
import galvetro.cardsnacks.utils.openURLInChrome
import galvetro.cardsnacks.utils.sendEmail
import galvetro.cardsnacks.utils.showDialog
import org.jetbrains.anko.sdk27.coroutines.onClick

class RateNagDialog : DialogFragment()
{
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View?
  {
    return inflater.inflate( R.layout.rate_nag_dialog, container, false )
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    super.onViewCreated(view, savedInstanceState)
    // A zero dim amount leaves the screen behind the nag undimmed.
    getDialog()?.getWindow()?.setDimAmount(0.0f)

    val yes = requireView().findViewById<TextView>(R.id.rate_nag_yes)

    yes.onClick { this@RateNagDialog.showDialog( contentResourceId = R.string.rate_us_prompt, positiveButtonResourceId = R.string.yes, positiveButtonCallback = DialogInterface.OnClickListener { _,_ -> openGooglePlay(this@RateNagDialog.context); this@RateNagDialog.dismiss() }, negativeButtonResourceId = R.string.no, negativeButtonCallback = DialogInterface.OnClickListener { _,_ ->  this@RateNagDialog.dismiss() } ) }

    val no = requireView().findViewById<TextView>(R.id.rate_nag_no)

    no.onClick { this@RateNagDialog.showDialog( contentResourceId = R.string.cardsnacks_rate_bad_prompt, positiveButtonResourceId = R.string.yes, positiveButtonCallback = DialogInterface.OnClickListener {_,_ -> this@RateNagDialog.bgThread?.post {

      // This synchronous DAO read runs inside the bgThread post so it stays off the UI thread; a
      // null thread or DAO skips the whole step.
      val url = this@RateNagDialog.getSettingsDao()?.getConfigVariablesSync()?.buttonUrlAndroid;

      if( url == null || url.isNullOrBlank())
        this@RateNagDialog.sendEmail("info@feedback.example",  R.string.cardsnacks_feedback_subject, R.string.cardsnacks_feedback_subject, R.string.cardsnacks_feedback_body)
      else
        openURLInChrome(this@RateNagDialog, url)

      // Dismissal is posted back to the UI thread because this block runs on bgThread; with no
      // attached activity the dismiss is skipped.
      this@RateNagDialog.activity?.runOnUiThread { this@RateNagDialog.dismiss() } } }, negativeButtonResourceId = R.string.no, negativeButtonCallback = DialogInterface.OnClickListener { _,_ -> this@RateNagDialog.dismiss() } ) }
  }


  companion object
  {
    const val TAG = "RateNag"
    fun showDialogIfAllowed(app : CardSnacksApplication, fm : FragmentManager)
    {
      try
      {
        // Only a failure while posting is caught here. The posted block runs later and catches a
        // failed show itself.
        app.bgThread.post {

          if (getSettingsDao().shouldShowRateNag())
          {
            // A failed show, such as after the fragment manager saved its state, is swallowed, so
            // that nag is simply lost.
            app.uiThread.post { try { RateNagDialog().show(fm, TAG) } catch( e : IllegalStateException) { } }
            // The count is cleared once a show has been posted, whether or not the show later
            // succeeds.
            getSettingsDao().clearRateNagCount()
          }

          // Every check is recorded, whether or not the nag was shown.
          getSettingsDao().markRateNagShowTry()
        }
      }
      catch( e : IllegalStateException) { }
    }

  }

}
