package galvetro.cardsnacks.fragments

import android.Manifest
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.CategoriesWithCardsAdapter
import galvetro.cardsnacks.adapters.FilteredTemplatesAdapter
import galvetro.cardsnacks.api.downloadConfigVariables
import galvetro.cardsnacks.api.downloadUnopenedCount
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.application
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.model.Category
import galvetro.cardsnacks.model.ConfigVariables
import galvetro.cardsnacks.model.Reminder
import galvetro.cardsnacks.room.SettingsDao
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.reminders.RemindersView
import galvetro.cardsnacks.setPendingReminder
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.openURL
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.utils.unidentifyUser
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.CategoriesView
import galvetro.cardsnacks.views.ComercialPromoImage
import galvetro.cardsnacks.views.ComercialPromoPrompt
import galvetro.cardsnacks.views.OnBoardingView

/**
 * The home screen's parts, built for MainScreen.
 */
internal const val CONTACTS_PERMISSION_REQUEST_CODE = 7412

internal fun createCategoryChooser(mainScreen: MainScreen): CategoriesView? = mainScreen.context?.let { context ->
    CategoriesView(context, mainScreen.categoriesViewModel, mainScreen.viewLifecycleOwner, object : CategoriesView.Listener {
        override fun onCancel() {
            mainScreen.view?.findViewById<BottomDialog>(R.id.category_chooser)?.hide()
        }

        override fun onCategorySelected(category: Category?) {
            mainScreen.view?.findViewById<BottomDialog>(R.id.category_chooser)?.hide()
            mainScreen.filterByCategory(category)
        }
    })
}

internal fun createRemindersManagerView(mainScreen: MainScreen): RemindersView? = mainScreen.context?.let { context ->
    RemindersView(context).apply {
        listener = object : RemindersView.Listener {
            override fun onBack() {
                mainScreen.view?.findViewById<BottomDialog>(R.id.reminders_manager)?.hide()
            }

            override fun onContactsPermissionRequested() {
                mainScreen.contactsPermissionHelper.requestPermission(arrayOf(Manifest.permission.READ_CONTACTS), CONTACTS_PERMISSION_REQUEST_CODE)
            }

            /**
             * A card for a reminder starts from the cards of its occasion; the send flow presets
             * the reminder's date and contact.
             */
            override fun onSendCard(reminder: Reminder) {
                mainScreen.setPendingReminder(reminder)
                mainScreen.view?.findViewById<BottomDialog>(R.id.reminders_manager)?.hide()
                reminder.reminder_name?.let { slug ->
                    val adapter = mainScreen.view?.findViewById<RecyclerView>(R.id.categoriesList)?.adapter as CategoriesWithCardsAdapter?
                    mainScreen.filterByCategory(adapter?.findCategory(slug))
                    mainScreen.categoryChooser?.selectCategory(slug)
                }
            }
        }
    }
}

/**
 * "Create your own" starts a card from the web search, within the category on screen if any.
 */
internal fun onCreateButtonTapped(mainScreen: MainScreen) {
    mainScreen.trackEvent("HP_CreateYourOwnTapped")
    val filter = (mainScreen.view?.findViewById<RecyclerView>(R.id.filtered_cards_list)?.adapter as FilteredTemplatesAdapter?)?.category
    mainScreen.navigate(R.id.action_mainScreen_to_webSearch, filter?.let { bundleOf("search_term" to it.category_slug) })
}

/**
 * Shows the home screen's onboarding the first time only.
 */
internal fun makeOnViewCreatedRunnable(mainScreen: MainScreen) = Runnable {
    val settingsDao = mainScreen.getSettingsDao() ?: return@Runnable
    val shown = settingsDao.getBoolean(SettingsDao.KEY_ONBOARDING_MAINSCREEN) ?: false
    settingsDao.setBoolean(SettingsDao.KEY_ONBOARDING_MAINSCREEN, true)
    if (!shown) {
        mainScreen.view?.post { mainScreen.view?.findViewById<OnBoardingView>(R.id.onboarding)?.visibility = View.VISIBLE }
    }
}

internal fun MainScreen.makeCategoriesObserver(adapter: CategoriesWithCardsAdapter?) = Observer<List<Category>?> { categories ->
    adapter?.submitList(categories)
}

internal fun makeFilteredListRunnable(list: RecyclerView) = Runnable { list.scrollToPosition(0) }

/**
 * A result carrying a category slug (a reply from the shoebox) filters home by that category.
 */
internal fun makeFragmentResultRunnable(categorySlug: String, mainScreen: MainScreen) = Runnable {
    val category = mainScreen.getMainDao()?.getCategoryBySlugSync(categorySlug)
    mainScreen.view?.post {
        mainScreen.filterByCategory(category)
        mainScreen.categoryChooser?.selectCategory(categorySlug)
    }
}

/**
 * The title and web-search rows take the grid's whole width, cards one column each.
 */
internal fun MainScreen.makeSpanSizeLookup() = object : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val adapter = view?.findViewById<RecyclerView>(R.id.filtered_cards_list)?.adapter ?: return 1
        return if (adapter.getItemViewType(position) == FilteredTemplatesAdapter.VIEW_TYPE_CARD) 1 else 2
    }
}

/**
 * Scrolling down hides the "create your own" button, scrolling up brings it back.
 */
internal fun makeCreateYourOwnButtonScrollListener(mainScreen: MainScreen) = object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && !mainScreen.scrolledDown) {
            mainScreen.scrolledDown = true
            mainScreen.hideCreateButton()
        } else if (dy < 0 && mainScreen.scrolledDown) {
            mainScreen.scrolledDown = false
            mainScreen.showCreateButton()
        }
    }
}

/**
 * The first rows to arrive are shown from the top.
 */
internal fun MainScreen.makeMainListObserver() = object : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        if (positionStart == 0) view?.findViewById<RecyclerView>(R.id.categoriesList)?.scrollToPosition(0)
    }
}

/**
 * After a send, the unread count and the promotion shown in the sent overlay are refreshed.
 */
internal fun makeJustSentRunnable(mainScreen: MainScreen) = Runnable {
    mainScreen.downloadConfigVariables()
    mainScreen.downloadUnopenedCount()
}

/**
 * Fills the sent overlay's promotion from the config variables.
 */
internal fun makeConfigVariablesObserver(mainScreen: MainScreen) = Observer<ConfigVariables?> { config ->
    val view = mainScreen.view ?: return@Observer
    view.findViewById<ComercialPromoPrompt>(R.id.comercial_promo_prompt_view)?.apply {
        setData(config?.PromoTitle, config?.PromoSubtitle, config?.PromoContent, config?.buttonTitle)
        setPromoButtonClickListener(View.OnClickListener {
            (config?.buttonUrlAndroid ?: config?.buttonURL)?.let { url -> openURL(this, url) }
        })
    }
    view.findViewById<ComercialPromoImage>(R.id.comercial_promo_image_view)?.apply {
        setData(config?.PostScreenMainPromoImageURL)
        setComercialImageClickListener(View.OnClickListener {
            config?.postCardAdButtonURL?.let { url -> openURL(this, url) }
        })
    }
}

/**
 * Ends the session on the server (best effort) and on the device: the token, the user and their
 * cards go, and home shows the signed-out state.
 */
internal fun makeLogoutRunnable(mainScreen: MainScreen) = Runnable {
    val app = mainScreen.application ?: return@Runnable
    app.currentSessionToken?.let { token ->
        try {
            app.api.logout(token).execute()
        } catch (e: Exception) {
            logExceptionEvent(app, "logout_failed", e)
        }
    }
    app.currentSessionToken = null
    getMainDao().clearUser()
    getMainDao().deleteMyCards()
    getSettingsDao().unopenedCount = 0
    app.solveShouldShowGiftCards()
    mainScreen.view?.post {
        mainScreen.unidentifyUser()
        mainScreen.view?.findViewById<View>(R.id.loading)?.visibility = View.GONE
    }
}
