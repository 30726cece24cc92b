/*
 * Takes a promo code typed by the user, checks it with the server on a background thread, and
 * passes an accepted code to the caller. The apply button and the keyboard's Go action both trim
 * the input and start the same check, with a loading overlay shown until the request ends. An HTTP
 * 200 hands the parsed promo to the listener and closes the dialog; any other code, a network
 * error or an unexpected error shows its own toast. Work after the request is posted back through
 * the loading view, so it is skipped if the view is gone by then.
 */
package galvetro.cardsnacks.screens.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.model.PromoCode
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.trackException
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.IOException

class AddPromoCodeDialog(val listener: Listener? = null) : DialogFragment() {

    /**
     * Called on the main thread, from inside the posted block, just before the dialog dismisses.
     */
    interface Listener  {
        fun onPromoApplied(promo: PromoCode)
    }

    companion object {
        const val TAG = "AddPromoCodeDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (a rotation or a restored process), it has lost its listener, so
        // it closes.
        if (listener == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.add_promo_code_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.promo_code_apply).onClick {
            val input = requireView().findViewById<EditText>(R.id.promo_code_input).text.toString()
            verifyPromoCode(input.trim())
        }
        requireView().findViewById<TextView>(R.id.promo_code_cancel).onClick {
            dismiss()
        }
        // Returning true consumes the Go action; any other action returns false so the keyboard
        // handles it as usual.
        requireView().findViewById<EditText>(R.id.promo_code_input).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val input = requireView().findViewById<EditText>(R.id.promo_code_input).text.toString()
                verifyPromoCode(input.trim())
                true
            } else {
                false
            }
        }
    }

    private fun verifyPromoCode(promoCode: String) {
        val loadingLayout = requireView().findViewById<FrameLayout>(R.id.promo_code_loading)
        loadingLayout.visibility = View.VISIBLE
        // The request runs on the background thread; results are posted back to the loading view.
        bgThread?.post {
            try {
                // Without a session token no request is sent and no toast appears; only the
                // finally block runs, hiding the overlay.
                currentSessionToken?.let {
                    val response = api.verifyPromoCode(it, promoCode).execute()
                    view?.findViewById<FrameLayout>(R.id.promo_code_loading)?.post {
                        // Only exactly 200 counts as success, so a 204 or a 404 both show the
                        // invalid-code toast and leave the dialog open.
                        if (response.code() == 200) {
                            requireView().findViewById<FrameLayout>(R.id.promo_code_loading).closeKeyboard()
                            Toast.makeText(requireActivity(), R.string.promo_code_added, Toast.LENGTH_SHORT).show()
                            // A 200 with an empty body still shows the success toast and closes
                            // the dialog, but the listener is not called.
                            response.body()?.let {
                                listener?.onPromoApplied(it)
                            }
                            dismiss()
                        } else {
                            Toast.makeText(requireActivity(), R.string.promo_code_invalid, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: IOException) {
                // An IOException thrown by the request is treated as a lost connection.
                activity?.let { Toast.makeText(it, R.string.promo_code_no_internet_error, Toast.LENGTH_SHORT).show() }
            } catch (e: Exception) {
                // Any other failure is logged under this key before the generic error toast.
                trackException("promoCode_verification_error", e)
                activity?.let { Toast.makeText(it, R.string.unknown_error, Toast.LENGTH_SHORT).show() }
            } finally {
                // Runs on every path, including the no-token case, so the overlay is always posted
                // to be hidden while the view exists.
                view?.findViewById<FrameLayout>(R.id.promo_code_loading)?.post {
                    view?.findViewById<FrameLayout>(R.id.promo_code_loading)?.visibility = View.GONE

                }
            }
        }
    }
}
