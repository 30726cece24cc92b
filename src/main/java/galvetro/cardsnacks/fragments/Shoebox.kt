/*
 * A screen with two swipeable tabs, Inbox at index 0 and Sent at index 1, held in a ViewPager that
 * is linked to a SmartTabLayout. Arguments read lazily from the fragment's bundle decide two
 * things when the view is created: whether a share dialog opens, and whether the Sent tab is
 * selected first. Page changes, on-screen back taps and the system back button are all logged
 * through trackEvent.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.trackEvent
import org.jetbrains.anko.sdk27.coroutines.onClick

class Shoebox : BaseFragment(), MainActivity.BackButtonAware {

    /**
     * If the arguments bundle or the key is absent, the value falls back to false; the three share
     * values are only used together.
     */
    private val shouldShowSharePopup : Boolean by lazy { arguments?.getBoolean(ARGS_SHOW_SHARE_POPUP) ?: false }
    private val sharePersonName : String? by lazy { arguments?.getString(ARGS_SHARE_PERSON_NAME) }
    private val shareCardUrl : String? by lazy { arguments?.getString(ARGS_SHARE_CARD_URL) }

    private val startInSent : Boolean by lazy { arguments?.getBoolean(ARGS_START_IN_SENT) ?: false }

    override fun getLayoutId(): Int = R.layout.shoebox
    override fun getStatusBarType(): Int = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackEvent("SB_ViewDidLoad")

        setupAndroidUI(this, requireView().findViewById<View>(R.id.navbarBackground), requireView().findViewById<View>(R.id.statusbarBackground))

        requireView().findViewById<ImageView>(R.id.back).onClick {
            trackEvent("SB_TappedBack")
            navigateUp()
        }

        val pages = FragmentPagerItems.with(context)
                .add(R.string.inbox, Inbox::class.java)
                .add(R.string.sent, Sent::class.java)
                .create()

        // The adapter is set before setViewPager so the tab layout has pages to build its tabs
        // from.
        requireView().findViewById<ViewPager>(R.id.panes).adapter = FragmentPagerItemAdapter(childFragmentManager, pages)
        requireView().findViewById<SmartTabLayout>(R.id.tabs).setViewPager(requireView().findViewById(R.id.panes))

        requireView().findViewById<ViewPager>(R.id.panes).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Position 0 is Inbox and anything else is Sent, matching the order of the add calls
            // above.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    trackEvent("SB_TappedReceivedSegment")
                } else {
                    trackEvent("SB_TappedSentSegment")
                }
            }
        })

        if (shouldShowSharePopup) {
            // Copying to locals lets the null checks smart-cast the lazy values to non-null
            // String.
            val personName = sharePersonName
            val cardUrl = shareCardUrl
            // If either the name or the URL is missing, no popup is shown, even when the flag is
            // true.
            if (personName != null && cardUrl != null) {
                showSharePopup(personName, cardUrl)
            }
        }

        // Clicking tab 1 (Sent) moves the pager through the tab's own click handling.
        if (startInSent) { requireView().findViewById<SmartTabLayout>(R.id.tabs).getTabAt(1).callOnClick() }
    }

    private fun showSharePopup(personName: String, cardUrl: String) {
        // The prompt's format string receives the person's name, and the body's format string
        // receives the card URL.
        val sharePopupMessage = String.format(getString(R.string.share_unopened_prompt), personName)
        ShareDialog(
                sharePopupMessage,
                getString(R.string.share_followup_subject),
                String.format(getString(R.string.share_followup_body), cardUrl)
        ).show(childFragmentManager, "RecipientList")
    }

    override fun onBackPressed(): Boolean {
        // This uses the same event name as the on-screen back arrow, with isAndroidButton=true to
        // tell the two apart.
        trackEvent("SB_TappedBack", bundleOf("isAndroidButton" to true))
        return false
    }

    companion object {
        /**
         * These are the argument keys that callers put in this fragment's bundle.
         */
        const val ARGS_SHOW_SHARE_POPUP = "show_share_popup"
        const val ARGS_SHARE_PERSON_NAME = "person_name"
        const val ARGS_SHARE_CARD_URL = "card_url"

        const val ARGS_START_IN_SENT = "start_in_sent"
    }
}
