/*
 * Shows one shoebox list of cards, either received or sent depending on the subclass's listType,
 * and wires each card action to local storage, the server API, sharing intents or navigation. Card
 * data flows one way: downloadShoeboxCards fills storage in the background, the chosen
 * ShoeboxViewModel exposes it as LiveData, and the adapter receives each new list. Download
 * progress comes back through the shared app state, which readAppState turns into the swipe
 * spinner and the loading flag. The scroll listener reads and sets that same flag, so at most one
 * load-more request is started until a state update clears it.
 */
package galvetro.cardsnacks.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.phelat.navigationresult.navigateUp
import kotlinx.android.synthetic.main.shoebox_list.view.*
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.ShoeboxCardsAdapter
import galvetro.cardsnacks.api.DownloadShoeboxWorker
import galvetro.cardsnacks.api.downloadShoeboxCards
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.controllers.InboxViewModel
import galvetro.cardsnacks.controllers.SentViewModel
import galvetro.cardsnacks.controllers.ShoeboxViewModel
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.openURLInChrome
import galvetro.cardsnacks.utils.sendEmail
import galvetro.cardsnacks.utils.sendSMS
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.trackEvent
import java.net.HttpURLConnection

abstract class ShoeboxList : BaseFragment() {
    /**
     * List type codes; their values 0 and 1 are also the first argument passed to
     * downloadShoeboxCards for inbox and sent.
     */
    companion object {
        const val TYPE_INBOX = 0
        const val TYPE_SENT = 1
    }

    override fun getLayoutId(): Int =
            R.layout.shoebox_list

    override fun getStatusBarType(): Int =
            -1

    protected abstract val listType: Int

    /**
     * Set when a download starts (from scrolling or a "loading" state) and cleared only in
     * readAppState, so the scroll listener won't post another page request meanwhile.
     */
    internal var loading = false

    private val inboxViewModel: InboxViewModel by viewModels()
    private val sentViewModel: SentViewModel by viewModels()
    /**
     * Lazy so that only the view model matching listType is read, which means only that one of the
     * two viewModels() delegates is created.
     */
    private val contentViewModel: ShoeboxViewModel by lazy {
        if (listType == TYPE_INBOX) inboxViewModel else sentViewModel
    }


    /**
     * Order matters: the list is set up and a first download started before the adapter and
     * observers are attached, so results reach the screen through LiveData once they arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bottom padding equal to the navigation bar height lets the last rows scroll above it.
        requireView().card_list.setPadding(0, 0, 0, getNavbarHeight(this))

        requireView().swipe_layout.apply {
            // A manual pull passes include404 = true, while the automatic first load passes false.
            setOnRefreshListener {
                refresh(include404 = true)
            }
        }

        requireView().card_list.apply {

            // Tells RecyclerView that adapter changes don't resize the list itself, so it can skip
            // a layout pass.
            setHasFixedSize(true)


            layoutManager = LinearLayoutManager(this@ShoeboxList.context, RecyclerView.VERTICAL, false)

        }

        refresh(include404 = false)

        // Everything below needs a context; with none, no adapter or observers are attached.
        context?.let { context ->
            val adapter = ShoeboxCardsAdapter(
                context,
                listType,
                object : ShoeboxCardsAdapter.Listener {
                    override fun onCardSelected(card: Card) {
                        openCard(card)
                    }

                    override fun onCardDeleted(card: Card) {
                        // Runs off the main thread because both the database delete and the
                        // blocking execute() call happen here.
                        bgThread?.post {
                            // The local row is removed first and is not restored if the server
                            // call fails.
                            getMainDao()?.deleteCardById(card.id)

                            try {
                                val token = currentSessionToken

                                // With no session token the server is not contacted and the screen
                                // is left instead.
                                if (token.isNullOrBlank()) {
                                    navigateUp()
                                } else {
                                    // Only HTTP 201 counts as success; any other code, or an
                                    // exception thrown by the call, shows the generic error toast.
                                    if (api.hideCardFromuser(
                                            token,
                                            card.id
                                        ).execute().code() != HttpURLConnection.HTTP_CREATED
                                    ) {
                                        Toast.makeText(
                                            requireActivity(),
                                            R.string.unknown_error,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            } catch (ignored: Exception) {
                                Toast.makeText(
                                    requireActivity(),
                                    R.string.unknown_error,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }


                        }
                    }

                    override fun onReply(card: Card) {
                        // Goes back with result code 4747 and a category_slug of "thank_you" for
                        // the previous destination to act on.
                        navigateUp(4747, bundleOf("category_slug" to "thank_you"))
                    }

                    override fun onForward(card: Card) {
                        createNewCardAndOpenEditor(card)
                    }

                    override fun onShare(card: Card) {
                        shareCard(card)
                    }

                    override fun onResend(card: Card) {
                        card.also {
                            val phone = it.receiver_phone
                            val email = it.solveReceiverEmail()
                            // Picks a channel in order: SMS when a phone number exists, then email
                            // when the address contains "@", otherwise the share chooser.
                            when {
                                !phone.isNullOrBlank() -> {
                                    sendSMS(
                                        phone,
                                        getString(R.string.sms_followup_body).format(it.web_url)
                                    )
                                }

                                !email.isNullOrBlank() && email.contains("@") -> {
                                    sendEmail(
                                        email,
                                        R.string.email_followup_prompt,
                                        R.string.share_followup_subject,
                                        null,
                                        getString(R.string.share_followup_body).format(it.web_url)
                                    )

                                }
                                else -> {
                                    // The email may be null, blank or lack "@" here; shareCard
                                    // adds it as a recipient whenever it is not null.
                                    shareCard(it, to = email)
                                }
                            }
                        }

                    }

                    override fun onUseAgain(card: Card) {
                        createNewCardAndOpenEditor(card)
                    }
                })

            requireView().card_list.adapter = adapter


            // Each emission replaces the adapter's whole list, and observation stops with the
            // view's lifecycle.
            contentViewModel.shoeboxLiveData.observe(viewLifecycleOwner, Observer<List<Card>> {
                adapter.submitList(it)
            })

            getAppState()?.observe(viewLifecycleOwner, Observer<AppState> {
                readAppState(it)
            })

            // Applies the current non-error state right away, before the observer's first delivery
            // when the view starts. An error is left to that delivery so its dialog shows once.
            getAppState()?.value?.takeIf { it.value != "error" }?.also {
                readAppState(it)
            }

            // A download already running in the worker when the view is built gets the spinner
            // shown now.
            if (listType == TYPE_INBOX && DownloadShoeboxWorker.INBOX_RUNNING) {
                requireView().swipe_layout.isRefreshing = true
            }

            if (listType == TYPE_SENT && DownloadShoeboxWorker.SENT_RUNNING) {
                requireView().swipe_layout.isRefreshing = true
            }


            // Load-more check: when few items remain below the last visible one, the next page
            // after the last downloaded id is requested.
            requireView().card_list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)


                    val layoutManager = requireView().card_list.layoutManager as LinearLayoutManager

                    val pastVisibleItems = layoutManager.findLastVisibleItemPosition()

                    val itemCount = adapter.itemCount

                    // An empty list never triggers load-more, so the first page always comes from
                    // refresh.
                    if (!loading && itemCount > 0) {

                        // For example, with 20 items and the last visible at position 17 the gap
                        // is 3, so a page is requested when LOAD_MORE_THRESHOLD is above 3.
                        if (itemCount - pastVisibleItems < BuildConfig.LOAD_MORE_THRESHOLD) {

                            // Set before posting so further scroll events in the meantime skip
                            // this block.
                            loading = true
                            bgThread?.post {
                                // The id of the last downloaded card and the remaining count are
                                // kept per list in the settings table and read off the main
                                // thread.
                                val lastCardId =
                                    if (listType == TYPE_INBOX) getSettingsDao()?.getLastInboxDownloadedId() else getSettingsDao()?.getLastSentDownloadedId()
                                val remainingCards =
                                    if (listType == TYPE_INBOX) getSettingsDao()?.getRemainingInboxCards() else getSettingsDao()?.getRemainingSentCards()
                                // A missing count is treated as 0, so nothing is downloaded.
                                if ((remainingCards ?: 0) > 0) {
                                    if (listType == TYPE_INBOX) downloadShoeboxCards(
                                        0,
                                        true,
                                        lastCardId ?: -1
                                    )
                                    else downloadShoeboxCards(
                                        1,
                                        true,
                                        lastCardId ?: -1
                                    )
                                }

                            }
                        }

                    }


                }

            })


        }


    }

    /**
     * Builds a plain-text ACTION_SEND with the card's web_url in the share text and opens a
     * chooser without a title; with no context nothing opens.
     */
    fun shareCard(card: Card, to: String? = null) {
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            to?.let {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(it))
            }
            putExtra(Intent.EXTRA_TEXT, getString(R.string.share_check_out, card.web_url))
        }.also {
            context?.startActivity(Intent.createChooser(it, null))
        }
    }

    /**
     * The new card takes over the draft id, or -1 when there is no draft. It copies the visuals,
     * audio, category and pages, and suggested_galvetro_id links it to the source card.
     */
    fun createNewCardAndOpenEditor(card: Card) {
        // Database reads and inserts run on the background thread, and the editor is opened from
        // there once the row is stored.
        bgThread?.post {
            // Reusing the draft id means insertCard writes over any existing draft rather than
            // adding a second one, depending on how the DAO treats a clashing id.
            val draftId = getMainDao()?.draftCardId ?: -1
            val oldId = card.id
            val oldCoverVisualUrl = card.cover_visual_url
            val oldCoverVisualLocalUri = card.cover_visual_type
            val oldCoverThumbnail = card.cover_thumbnail
            val oldAudioUrl = card.audio_url
            val oldAudioSource = card.audio_source
            val oldCategorySlug = card.category_slug
            val oldCoverPage = card.coverPage
            val oldMessagePage = card.messagePage

            val newCard = Card(
                id = draftId,
                cover_thumbnail = oldCoverThumbnail,
                cover_visual_type = oldCoverVisualLocalUri,
                cover_visual_url = oldCoverVisualUrl,
                audio_source = oldAudioSource,
                audio_url = oldAudioUrl,
                suggested_galvetro_id = oldId,
                category_slug = oldCategorySlug,
                coverPage = oldCoverPage,
                messagePage = oldMessagePage
            )

            // Fields not passed to the constructor, such as the cover and message text, take
            // whatever defaults Card declares.
            getMainDao()?.insertCard(newCard)
            navigate(R.id.action_shoebox_to_cardEditor, bundleOf("cardid" to newCard.id))


        }


    }

    /**
     * Starts a full download of the list matching listType; include404 is passed through
     * unchanged.
     */
    private fun refresh(include404: Boolean) {
        if (listType == TYPE_INBOX) {
            downloadShoeboxCards(0, include404)
        } else {
            downloadShoeboxCards(1, include404)
        }
    }

    /**
     * Ignores every state except the one for this list's download.
     */
    private fun readAppState(state: AppState) {
        // App state ids: 11 tracks the inbox download, 12 the sent download
        if (state.id == if (listType == TYPE_INBOX) AppStateConstants.INBOX else AppStateConstants.SENT) {
            // Any value other than "loading" or "error" is treated as finished: the flag and
            // spinner are cleared.
            when (state.value) {
                "loading" -> {
                    requireView().swipe_layout.isRefreshing = true
                    loading = true
                }

                "error" -> {
                    loading = false
                    // The title comes from the "error_message" param, which is null if the state
                    // has no params.
                    showDialog(
                        title = state.params?.getString("error_message"))
                    requireView().swipe_layout.isRefreshing = false
                }
                else -> {
                    loading = false
                    requireView().swipe_layout.isRefreshing = false
                }
            }
        }
    }


    /**
     * Logs the tap with the segment and card id, then either previews the card in the app or opens
     * its web page.
     */
    fun openCard(card: Card) {
        trackEvent(
            "SB_TappedCell",
            bundleOf(
                "TappedFromSegment" to if (listType == TYPE_INBOX) "receivedCards" else "sendCards",
                "ID" to card.id
            )
        )

        // Both cover and message must have blank text, visual width and height of 1 and position 0
        // on both axes for the in-app preview to be used.
        if (card.cover_text.isNullOrBlank() && card.cover_visual_height == 1F && card.cover_visual_width == 1f && card.cover_visual_position_x == 0f
            && card.cover_visual_position_y == 0f
            && card.message_text.isNullOrBlank() && card.message_visual_height == 1F && card.message_visual_width == 1f && card.message_visual_position_x == 0f
            && card.message_visual_position_y == 0f
        ) {
            navigate(
                R.id.action_shoebox_to_previewCard,
                bundleOf(
                    "loadedFrom" to "Shoebox",
                    "card_id" to card.id,
                    "preview_type" to if (listType == TYPE_INBOX) 2 else 3
                )
            )

        } else {
            // A card without a web_url does nothing when tapped on this path.
            card.web_url?.also {
                openURLInChrome(this, it)
            }


        }
    }

}
