/*
 * Runs the home screen. It shows a vertical list of categories with cards, and swaps it for a
 * two-column grid of one category's templates when a category is picked. Header buttons open the
 * settings drawer, holidays, the inbox and reminders, and a floating create button slides away and
 * back as either list scrolls. onViewCreated wires everything in order: click handlers, an
 * app-state observer for the post-send prompts and logout, downloads, the unread badge, both
 * lists, and then the ViewModel observers that feed their adapters. The selected category lives in
 * viewModel.category, and filterByCategory is the single place that changes it and which list is
 * visible. Blocking network work is posted to bgThread, and several steps are handed to
 * make/create helpers that receive this fragment, which is why some members are internal.
 */
package galvetro.cardsnacks.fragments

import galvetro.cardsnacks.model.AppStateConstants
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.justadeveloper96.permissionhelper.PermissionHelper
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.CategoriesWithCardsAdapter
import galvetro.cardsnacks.adapters.FilteredTemplatesAdapter
import galvetro.cardsnacks.api.downloadCategoriesWithCards
import galvetro.cardsnacks.api.downloadUnopenedCount
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.api.updateUserOrAnonWithConfigVarsWorker
import galvetro.cardsnacks.controllers.CategoriesViewModel
import galvetro.cardsnacks.controllers.MainScreenViewModel
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.application
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.model.Category
import galvetro.cardsnacks.model.Reminder
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.reminders.RemindersView
import galvetro.cardsnacks.screens.reminders.TodaysRemindersDialog
import galvetro.cardsnacks.utils.endTimedEvent
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.getStatusbarHeight
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.startTimedEvent
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.CategoriesView
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Implements back handling through onBackPressed, which returns true whenever it closed a dialog
 * or cleared the category filter, and false otherwise.
 */
class MainScreen : BaseFragment(), MainActivity.BackButtonAware {

    override fun getLayoutId() = R.layout.main_screen

    override fun getStatusBarType() = 1

    /**
     * Both ViewModels are scoped to this fragment, so the selected category and loaded lists
     * outlive view recreation while the fragment itself survives.
     */
    private val viewModel: MainScreenViewModel by viewModels()
    internal val categoriesViewModel: CategoriesViewModel by viewModels()

    /**
     * Both views are lazy, so each is built on its first access, from a click, a category
     * selection or a permission callback, rather than when the fragment is constructed.
     */
    internal val categoryChooser by lazy { createCategoryChooser(this) }
    internal val remindersManagerView by lazy { createRemindersManagerView(this) }

    /**
     * Created with the fragment, but its listener is attached only in onViewCreated.
     */
    internal val contactsPermissionHelper = PermissionHelper(this)

    /**
     * Only a grant is acted on; repeated rejections are ignored. Reading remindersManagerView here
     * creates it if it has not been built yet.
     */
    private val contactsPermissionHelperListener = object: PermissionHelper.PermissionsListener {
        override fun onPermissionRejectedManyTimes(rejectedPerms: MutableList<String>, requestCode: Int) {
        }

        override fun onPermissionGranted(requestCode: Int) {
            trackEvent("contacts_tappedAllowPermission")
            remindersManagerView?.onContactsPermissionGranted()
        }

    }

    /**
     * Results are forwarded to the helper only on API 23 and above, where runtime permission
     * requests exist; on older versions permissions are granted at install.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contactsPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun keepLayout() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackEvent("HP_ViewDidLoad")

        // Attached before any reminders UI can request contacts access, so a grant result always
        // reaches the listener.
        contactsPermissionHelper.listener = contactsPermissionHelperListener

        setupAndroidUI(this, requireView().findViewById(R.id.navbarBackground), requireView().findViewById(R.id.statusbarBackground))
        // The same setup is applied to the onboarding overlay's own status and navigation bar
        // backgrounds.
        setupAndroidUI(this, requireView().findViewById(R.id.navbarBackground_onboarding), requireView().findViewById(R.id.onboarding_fake_status_bar))

        // Tied to viewLifecycleOwner, so it stops when the view is destroyed and is re-registered
        // on each onViewCreated. Any other state id is ignored, and either string param may be
        // null.
        getAppState()?.observe(viewLifecycleOwner, Observer { appState ->
            when (appState.id) {
                AppStateConstants.JUST_SENT_CARD -> {
                    justSentCard(appState.params?.getString("phnoe_or_email"), appState.params?.getString("card_web_link"))
                }
                AppStateConstants.LOGOUT_INTENT -> {
                    logout()
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.settings).onClick {
            trackEvent("HP_SettingsTapped")
            requireView().findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
        }

        requireView().findViewById<ImageView>(R.id.holidays).onClick {
            this@MainScreen.navigate(R.id.action_mainScreen_to_holidays)
        }

        requireView().findViewById<ImageView>(R.id.shoebox).onClick {
            trackEvent("HP_ShoeBoxTapped")
            // The inbox needs a signed-in session; without one the user is sent to sign-up with an
            // inbox-specific message.
            if (this@MainScreen.currentSessionToken != null) {
                this@MainScreen.navigate(R.id.action_mainScreen_to_shoebox, INBOX_REQUEST_CODE)
            } else {
                this@MainScreen.navigate(R.id.action_mainScreen_to_signUp, bundleOf("loadedFrom" to "Home_Screen", "message" to getString(R.string.signup_message_shoebox)))
            }
        }

        requireView().findViewById<ImageView>(R.id.reminders).onClick {
            openReminders()
        }
        (activity as MainActivity?)?.let {
            if (it.openReminders) {
                openReminders()
                it.openReminders = false
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.category_filter).onClick {
            categoryChooser?.let {
                // The dialog is reconfigured on every tap: no dismissal by tapping outside, a
                // backdrop, and full height.
                requireView().findViewById<BottomDialog>(R.id.category_chooser).apply {
                    setContent(it)
                    clickOutsideToDismiss = false
                    backdropDisplay = true
                    verticalMatchParent = true
                    show()
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.create_button).onClick {
            onCreateButtonTapped(this@MainScreen)
        }

        // Both downloads are started every time the view is created.
        downloadCategoriesWithCards()
        downloadUnopenedCount()

        // On success the push token is stored on the application and a user/config update is
        // started with false; a failed lookup is ignored.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        application?.currentPushToken = task.result?.token
                        this@MainScreen.updateUserOrAnonWithConfigVarsWorker(false)
                    }
                })

        // Unread messages related code
        getSettingsDao()?.getSettingValueAsync("unopened_count")?.observe(viewLifecycleOwner, Observer {
            // Any value that fails to parse becomes 0 and hides the badge. For example, "3" shows
            // the badge with 3, while "abc" or "0" hides it.
            val unopenedCount = try {
                it.toInt()
            } catch (t: Exception) {
                0
            }
            if (unopenedCount > 0) {
                requireView().findViewById<TextView>(R.id.unread_badge).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.unread_badge).text = unopenedCount.toString()
            } else {
                requireView().findViewById<TextView>(R.id.unread_badge).visibility = View.GONE
            }
        })

        // If bgThread is null, this runnable and the later posted tasks are never run.
        bgThread?.post(makeOnViewCreatedRunnable(this))

        // Trigger a tracking event when left menu opens
        requireView().findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Opening by swipe is tracked this way too. Opening through the settings icon records
            // this event both in its click handler and here.
            override fun onDrawerOpened(drawerView: View) {
                trackEvent("HP_SettingsTapped")
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        // Main list
        val mainScreenAdapter = initMainList()
        // Filtered list
        val filteredCardsAdapter = initFilteredList()

        // Category data flows from the ViewModel into the main list adapter through the observer
        // built by makeCategoriesObserver.
        viewModel.categoriesLiveData.observe(viewLifecycleOwner, makeCategoriesObserver(mainScreenAdapter))
        viewModel.filteredTemplatesLiveData.observe(viewLifecycleOwner, Observer {
            // After submitting the list, the runnable is posted to the RecyclerView so it runs
            // after the view has handled the new items.
            filteredCardsAdapter?.submitList(it)
            requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).let {list ->
                list.post(makeFilteredListRunnable(list))
            }
        })
        // The ViewModel outlives the view, so a category chosen before recreation is re-applied to
        // restore the grid and the adapter's category.
        if (viewModel.category.value != null) {
            filterByCategory(viewModel.category.value)
        }

        // Posted to the background thread because downloadTodaysReminders makes a blocking call;
        // nothing is fetched without a session token.
        bgThread?.post {
            currentSessionToken?.let { sessionToken ->
                downloadTodaysReminders(sessionToken)
            }
        }
    }

    /**
     * The request code is ignored; only a bundle carrying a category slug triggers work, which
     * runs on bgThread.
     */
    override fun onFragmentResult(requestCode: Int, bundle: Bundle) {
        bundle.getString(ARGS_CATEGORY_SLUG)?.let { categorySlug ->
            bgThread?.post(makeFragmentResultRunnable(categorySlug, this))
        }
    }

    /**
     * Expected to run off the main thread because execute() blocks. Only a 200 response with a
     * non-empty body can show the dialog, and a null or empty list does nothing. Other status
     * codes log the error body, and exceptions are logged and swallowed.
     */
    private fun downloadTodaysReminders(sessionToken: String) {
        try {
            val response = api.getTodayReminders(sessionToken).execute()
            if (response.code() == 200) {
                val reminders = response.body()

                if (reminders != null && reminders.isNotEmpty()) {
                    // A missing settings DAO compares as not true, so the dialog is skipped.
                    val shouldShowReminders = getSettingsDao()?.shouldShowTodaysReminders() == true
                    if (shouldShowReminders) {
                        // Marked as shown before displaying, so later checks through
                        // shouldShowTodaysReminders see this showing.
                        getSettingsDao()?.markLastTodaysRemindersShown()
                        showTodaysRemindersDialog(reminders)
                    }
                }
            } else {
                activity?.let {
                    logEvent(it, "get_today_reminders_failed", response.errorBody()?.string())
                }
            }
        } catch (t: Exception) {
            Log.e("COSO", t.message.toString())
            logExceptionEvent("get_today_reminders_failed", t)
        }
    }

    private fun showTodaysRemindersDialog(reminders: List<Reminder>) {
        TodaysRemindersDialog(object : TodaysRemindersDialog.Listener {
            override fun onReminderSelected(reminder: Reminder) {
                // The reminder's name is used as a category slug, so picking a reminder opens that
                // category's grid.
                filterByCategorySlug(reminder.reminder_name)
            }
        }, reminders).show(parentFragmentManager, "TodaysReminderDialog")
    }

    /**
     * Requires a session, like the inbox. Showing the dialog sets status bar brightness 2, and
     * onBackPressed sets 1 again when it hides the dialog.
     */
    fun openReminders() {
        if (currentSessionToken != null) {
            remindersManagerView?.let {
                requireView().findViewById<BottomDialog>(R.id.reminders_manager)?.apply {
                    setContent(it)
                    clickOutsideToDismiss = false
                    backdropDisplay = true
                    verticalMatchParent = true
                    show()
                    setStatusBarBrightness(2)
                    it.loadReminders()
                }
            }
        } else {
            this@MainScreen.navigate(R.id.action_mainScreen_to_signUp, bundleOf("loadedFrom" to "Home_Screen", "message" to getString(R.string.signup_message_reminders)))
        }
    }

    private fun filterByCategorySlug(categorySlug: String?) {
        // The Category is resolved from the main list's adapter, so this relies on initMainList
        // having set that adapter.
        val adapter = requireView().findViewById<RecyclerView>(R.id.categoriesList).adapter as CategoriesWithCardsAdapter

        val category = adapter.findCategory(categorySlug)
        // Whatever findCategory returns goes to filterByCategory, where null shows the main list
        // instead of the grid.
        filterByCategory(category)
        categoryChooser?.selectCategory(categorySlug)
    }

    /**
     * Returns null, leaving the list without an adapter, when the fragment has no context.
     */
    private fun initFilteredList(): FilteredTemplatesAdapter? {
        var ret: FilteredTemplatesAdapter? = null
        // Bottom padding equals the navigation bar height, so the last items can scroll clear of
        // it.
        requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).setPadding(requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).paddingLeft, requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).paddingTop, requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).paddingRight, getNavbarHeight(this))
        requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).setHasFixedSize(true)
        // A two-column vertical grid; per-item spans come from makeSpanSizeLookup.
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        layoutManager.spanSizeLookup = makeSpanSizeLookup()
        requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).layoutManager = layoutManager
        context?.let {
            val adapter = FilteredTemplatesAdapter(it, object : FilteredTemplatesAdapter.Listener {
                override fun onCardSelected(mobiId: Int) {
                    selectCard(mobiId)
                }

                override fun onWebSearchSelected() {
                    // Does nothing when no category is selected.
                    viewModel.category.value?.let { category ->
                        webSearch(category.category_slug)
                    }
                }
            })
            // Any insertion or removal jumps back to the top, so a newly submitted filter result
            // starts at its first item.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).scrollToPosition(0)
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                }

                override fun onChanged() {
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).scrollToPosition(0)
                }
            })
            requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).adapter = adapter
            // Both lists share this one listener, which drives hiding and showing the create
            // button.
            requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).addOnScrollListener(createYourOwnButtonScrollListener)
            ret = adapter
        }
        return ret
    }

    /**
     * Both animators are kept so each direction can cancel the other midway.
     */
    private var hideCreateButtonAnimation: ValueAnimator? = null

    private var showCreateButtonAnimation: ValueAnimator? = null

    /**
     * Reset to false in onResume.
     */
    internal var scrolledDown = false

    private val createYourOwnButtonScrollListener by lazy { makeCreateYourOwnButtonScrollListener(this) }

    private fun webSearch(categorySlug: String) {
        trackEvent("HP_tappedSearchTheWeb")
        navigate(R.id.action_mainScreen_to_webSearch, bundleOf("search_term" to categorySlug))
    }

    private fun selectCard(mobiId: Int) {
        trackEvent("HP_CuratedMobiTapped", bundleOf("mobi_ID" to mobiId))
        navigate(R.id.action_mainScreen_to_previewCard, bundleOf("loadedFrom" to "Home_Screen", "card_id" to mobiId))
    }

    private fun initMainList(): CategoriesWithCardsAdapter? {
        var ret: CategoriesWithCardsAdapter? = null

        // The same navigation-bar bottom padding as the filtered grid.
        requireView().findViewById<RecyclerView>(R.id.categoriesList).setPadding(requireView().findViewById<RecyclerView>(R.id.categoriesList).paddingLeft, requireView().findViewById<RecyclerView>(R.id.categoriesList).paddingTop, requireView().findViewById<RecyclerView>(R.id.categoriesList).paddingRight, getNavbarHeight(this))
        requireView().findViewById<RecyclerView>(R.id.categoriesList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.categoriesList).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        context?.let {
            // Category taps switch to the grid and keep the chooser's selection in sync; web
            // search and card taps share the grid's handlers.
            val adapter = CategoriesWithCardsAdapter(it, this, object : CategoriesWithCardsAdapter.Listener {
                override fun onCategorySelected(category: Category) {
                    trackEvent("HP_CategoriesTapped", bundleOf("categorySelectedName" to category?.category_slug))
                    if (category != null) {
                        filterByCategory(category)
                        categoryChooser?.selectCategory(category.category_slug)
                    }
                }

                override fun onWebSearchSelected(category: Category) {
                    webSearch(category.category_slug)
                }

                override fun onCardSelected(mobiId: Int) {
                    selectCard(mobiId)
                }
            })
            adapter.registerAdapterDataObserver(makeMainListObserver())
            requireView().findViewById<RecyclerView>(R.id.categoriesList).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.categoriesList).addOnScrollListener(createYourOwnButtonScrollListener)
            ret = adapter
        }
        return ret
    }

    /**
     * Cancels a running show, and starts a hide only if one is not already running, so repeated
     * scroll events do not restart it. It animates translationY from its current value to the
     * navigation bar height plus the button height plus its bottom margin, pushing the button
     * fully below the screen. For example, 48 + 56 + 16 gives 120. Starting from the current value
     * means a reversal midway does not jump.
     */
    internal fun hideCreateButton() {
        if (showCreateButtonAnimation?.isRunning == true) {
            showCreateButtonAnimation?.cancel()
        }
        if (hideCreateButtonAnimation?.isRunning != true) {
            hideCreateButtonAnimation = ValueAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.create_button).translationY, (getNavbarHeight(this) + requireView().findViewById<ConstraintLayout>(R.id.create_button).height + ((requireView().findViewById<ConstraintLayout>(R.id.create_button).layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)).toFloat())
            hideCreateButtonAnimation?.duration = 200
            hideCreateButtonAnimation?.interpolator = AccelerateInterpolator()
            hideCreateButtonAnimation?.addUpdateListener { animation: ValueAnimator? ->
                requireView().findViewById<ConstraintLayout>(R.id.create_button)?.let {
                    if (animation != null) {
                        it.translationY = animation.animatedValue as Float
                    }
                }
            }
            hideCreateButtonAnimation?.start()
        }
    }

    /**
     * Mirror of hideCreateButton: it cancels a hide and eases translationY from wherever it is
     * back to 0.
     */
    internal fun showCreateButton() {
        if (hideCreateButtonAnimation?.isRunning == true) {
            hideCreateButtonAnimation?.cancel()
        }
        if (showCreateButtonAnimation?.isRunning != true) {
            showCreateButtonAnimation = ValueAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.create_button).translationY, 0f)
            showCreateButtonAnimation?.duration = 200
            showCreateButtonAnimation?.interpolator = DecelerateInterpolator()
            showCreateButtonAnimation?.addUpdateListener { animation: ValueAnimator? ->
                requireView().findViewById<ConstraintLayout>(R.id.create_button)?.let {
                    if (animation != null) {
                        it.translationY = animation.animatedValue as Float
                    }
                }
            }
            showCreateButtonAnimation?.start()
        }
    }

    /**
     * Shows the rate dialog when allowed and the post-send overlay. It pads the overlay's panels
     * by the status bar height so content starts below it. Then it goes straight to the commercial
     * prompt when no phone or email was given, and otherwise offers the follow-up share first.
     */
    private fun justSentCard(phoneOrMail: String?, cardWebLink: String?) {
        application?.let {
            RateNagDialog.showDialogIfAllowed(it, childFragmentManager)
        }

        requireView().findViewById<ConstraintLayout>(R.id.just_sent_card).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.card_has_been_sent).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.card_has_been_sent).setPadding(requireView().findViewById<ConstraintLayout>(R.id.card_has_been_sent).paddingLeft, getStatusbarHeight(this), requireView().findViewById<ConstraintLayout>(R.id.card_has_been_sent).paddingRight, requireView().findViewById<ConstraintLayout>(R.id.card_has_been_sent).paddingBottom)
        requireView().findViewById<ConstraintLayout>(R.id.comercial_prompt).setPadding(requireView().findViewById<ConstraintLayout>(R.id.comercial_prompt).paddingLeft, getStatusbarHeight(this), requireView().findViewById<ConstraintLayout>(R.id.comercial_prompt).paddingRight, requireView().findViewById<ConstraintLayout>(R.id.comercial_prompt).paddingBottom)

        requireView().findViewById<ImageView>(R.id.comercial_prompt_close).onClick {
            requireView().findViewById<ConstraintLayout>(R.id.just_sent_card).visibility = View.GONE
        }

        // Each call posts another runnable and adds another config observer, for as long as the
        // view lives.
        bgThread?.post(makeJustSentRunnable(this))
        viewModel.configVariablesLiveData.observe(viewLifecycleOwner, makeConfigVariablesObserver(this))

        if (phoneOrMail.isNullOrBlank()) {
            showComercialPrompt()
        } else {
            showReminderPrompt(phoneOrMail, cardWebLink)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with endTimedEvent in onPause, so each visible stretch is timed separately.
        startTimedEvent("HP_TimeSpentOnPage")
        scrolledDown = false
    }

    override fun onPause() {
        super.onPause()
        endTimedEvent("HP_TimeSpentOnPage")
    }

    /**
     * Sharing and skipping both end the same way: the prompt and the sent banner hide and the
     * commercial prompt appears. just_sent_card stays until its close button is tapped.
     */
    private fun showReminderPrompt(phoneOrMail: String?, cardWebLink: String?) {
        requireView().findViewById<CardView>(R.id.reminder_prompt).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.reminder_yes).onClick {
            trackEvent("PostSentScreen1_sharedLinkOn", bundleOf("sharedOn" to ""))
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_followup_subject))
            // The share body is the followup format string filled with the card's web link.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_followup_body), cardWebLink))
            startActivity(Intent.createChooser(sharingIntent, null))

            requireView().findViewById<CardView>(R.id.reminder_prompt).visibility = View.GONE
            showComercialPrompt()
            requireView().findViewById<ConstraintLayout>(R.id.card_has_been_sent).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.reminder_skip).onClick {
            trackEvent("PostSentScreen1_tapedSkip")
            requireView().findViewById<CardView>(R.id.reminder_prompt).visibility = View.GONE
            showComercialPrompt()
            requireView().findViewById<ConstraintLayout>(R.id.card_has_been_sent).visibility = View.GONE
        }
    }

    private fun showComercialPrompt() {
        requireView().findViewById<ConstraintLayout>(R.id.comercial_prompt).visibility = View.VISIBLE
    }

    private fun logout() {
        // The loading overlay is shown first, so it covers the screen while the background logout
        // runnable works.
        requireView().findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE
        bgThread?.post(makeLogoutRunnable(this))
    }

    /**
     * Updates the grid adapter's category, the ViewModel and the visibility of both lists
     * together; null returns to the category list. postValue applies on the main thread later, so
     * reading viewModel.category.value right after still returns the old category.
     */
    internal fun filterByCategory(category: Category?) {
        (requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).adapter as FilteredTemplatesAdapter).category = category
        viewModel.category.postValue(category)
        category?.let {
            requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.categoriesList).visibility = View.GONE
        } ?: let {
            requireView().findViewById<RecyclerView>(R.id.filtered_cards_list).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.categoriesList).visibility = View.VISIBLE
        }
    }

    /**
     * Unwinds one layer per press: reminders dialog first, which gets the first chance to handle
     * back itself, then the category chooser, then the active filter. false is returned only when
     * none applies.
     */
    override fun onBackPressed(): Boolean {
        return when {
            requireView().findViewById<BottomDialog>(R.id.reminders_manager).isShowing -> {
                if (remindersManagerView?.onBackPressed() != true) {
                    requireView().findViewById<BottomDialog>(R.id.reminders_manager).hide()
                    setStatusBarBrightness(1)
                }
                true
            }
            requireView().findViewById<BottomDialog>(R.id.category_chooser).isShowing -> {
                requireView().findViewById<BottomDialog>(R.id.category_chooser).hide()
                true
            }
            viewModel.category.value != null -> {
                filterByCategory(null)
                true
            }
            else -> false
        }
    }

    companion object {
        const val ARGS_OPEN_REMINDERS = "open_reminders"

        const val ARGS_CATEGORY_SLUG = "category_slug"

        /**
         * Passed along when navigating to the inbox.
         */
        const val INBOX_REQUEST_CODE = 4747
    }
}
