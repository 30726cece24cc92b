/*
 * Shows a list of cards as rows of CardInShoeboxView and turns taps into Listener callbacks. The
 * type value picks the layout: 0 shows cards as received (sender name, received time), and any
 * other value shows them as sent (receiver name, sent or scheduled time). onBindViewHolder fills
 * each row from one Card and sets the click, long-click and forward-button handlers. Share, delete
 * and the action menus go through dialogs first, and the chosen action is reported to the
 * Listener. ListAdapter diffs new lists by card id and equality, so only changed rows are rebound.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import java.text.DateFormat
import java.util.Date
import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.timeAgoFormat
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick

/**
 * Every row is built from context, and every action goes back through listener.
 */
class ShoeboxCardsAdapter(
        val context: Context,
        val type: Int,
        val listener: Listener
    ) : ListAdapter<Card, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Card>() {
            override fun areItemsTheSame(
                oldItem: Card,
                newItem: Card
            ): Boolean {
                // Rows match by id alone, so an edited card with the same id is treated as an
                // update of its row, not a remove followed by an insert.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: Card,
                newItem: Card
            ): Boolean {
                // Uses Card's equals, so only differences that equals detects cause a rebind.
                return oldItem == newItem
            }

        }) {

    // Built once per adapter from the default locale, with a medium date and a short time. It is
    // used only for the scheduled-for label.
    private val uiDateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)

    // viewType is ignored because every row uses the same view.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardInShoeboxViewHolder {
        val cardInShoeboxView = CardInShoeboxView(context)
        return CardInShoeboxViewHolder(cardInShoeboxView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = getItem(position)
        // A card with id -1 returns here, before any view is read or written.
        if (card.id == -1)
            return

        // The cast depends on onCreateViewHolder, which always wraps a CardInShoeboxView.
        val cardInShoeboxView = holder.itemView as CardInShoeboxView
        val cardThumbnail: RoundedImageView = cardInShoeboxView.findViewById(R.id.thumbnail)

        if (card != null) {
            cardThumbnail.visibility = View.VISIBLE

            // Handlers are set again on every bind, so a recycled row reports the card now bound
            // to it rather than the one it showed before.
            cardInShoeboxView.onClick { listener.onCardSelected(card) }
            // returnValue = true consumes the long press so it does not also fire the click. The
            // card is deleted only if the user answers yes.
            cardInShoeboxView.onLongClick(returnValue = true) {

                    context.showDialog(
                        positiveButtonResourceId = R.string.yes,
                        positiveButtonCallback = DialogInterface.OnClickListener { dialogInterface, i ->
                            listener.onCardDeleted(card)
                        },
                        negativeButtonResourceId = R.string.no,
                        titleResourceId = R.string.are_you_sure,
                        contentResourceId = R.string.delete_card_confirmation
                    )

            }

            val forwardButton = cardInShoeboxView.findViewById<ImageView>(R.id.forward)
            forwardButton.onClick {
                val itemList: Array<String>
                val itemActionListener: DialogInterface.OnClickListener
                // Both menus have three entries, and the index the dialog passes back selects the
                // action. For received cards the order is reply, forward and share. For sent cards
                // it is resend, use again and share.
                if (type == 0) {
                    //Forwarding to me
                    val replyAction = context.getString(R.string.reply_to, solveSenderDisplayName(card))
                    val useAgainAction = context.getString(R.string.forward_to_others)
                    val shareAction = context.getString(R.string.share)
                    itemList = arrayOf(replyAction,useAgainAction,shareAction)
                    itemActionListener = DialogInterface.OnClickListener {
                        dialogInterface, i ->
                        when(i){
                            0 -> listener.onReply(card)
                            1 -> listener.onForward(card)
                            2 -> shareCard(card)

                        }
                    }

                } else {
                    //Forwarding from me
                    val resendAction = context.getString(R.string.resend_to, solveReceiverDisplayName(card))
                    val useAgainAction = context.getString(R.string.use_again)
                    val shareAction = context.getString(R.string.share)
                    itemList = arrayOf(resendAction,useAgainAction,shareAction)
                    itemActionListener = DialogInterface.OnClickListener {
                        dialogInterface, i ->
                        when(i){
                            0 -> listener.onResend(card)
                            1 -> listener.onUseAgain(card)
                            2 -> shareCard(card)

                        }
                    }

                }
                context.showDialog(
                    options = itemList,
                    optionsCallback = itemActionListener)
            }


            // Uses the thumbnail unless it is null or blank. For example, a cover_thumbnail of "
            // " falls back to cover_visual_url.
            var img: String? = null
            if (card.cover_thumbnail.isNullOrBlank() == false)
                img = card.cover_thumbnail
            else
                img = card.cover_visual_url
            Glide.with(context)
                .load(img)
                .centerCrop()
                .into(cardThumbnail)

            // The status is matched after trimming, so " opened " counts as "opened".
            val status = card.status?.trim()

            when(status){
                // INVISIBLE hides the label but keeps its space, so the row layout stays the same
                // whether or not a status is shown.
                null -> cardInShoeboxView.findViewById<TextView>(R.id.status).visibility = View.INVISIBLE
                "" -> cardInShoeboxView.findViewById<TextView>(R.id.status).visibility = View.INVISIBLE
                "unopened", "pending" -> {
                    cardInShoeboxView.findViewById<TextView>(R.id.status).visibility = View.VISIBLE
                    cardInShoeboxView.findViewById<TextView>(R.id.status).textColorResource = R.color.cardsnacksRed
                    cardInShoeboxView.findViewById<TextView>(R.id.status).textResource = R.string.unopened
                }
                "opened" -> {
                    cardInShoeboxView.findViewById<TextView>(R.id.status).visibility = View.VISIBLE
                    cardInShoeboxView.findViewById<TextView>(R.id.status).textColorResource = R.color.black_transparent50
                    cardInShoeboxView.findViewById<TextView>(R.id.status).textResource = R.string.opened
                }
                else -> {
                    cardInShoeboxView.findViewById<TextView>(R.id.status).visibility = View.VISIBLE
                    cardInShoeboxView.findViewById<TextView>(R.id.status).textColorResource = R.color.black_transparent50
                    cardInShoeboxView.findViewById<TextView>(R.id.status).text = card.status?.capitalize()
                }
            }

            // Received cards show the sender and the actual send time. If actual_sent_time is
            // null, the date text is cleared.
            if (type == 0) {
                //Cards I received
                cardInShoeboxView.findViewById<TextView>(R.id.username).text = solveSenderDisplayName(card)
                cardInShoeboxView.findViewById<TextView>(R.id.date).text = if (card.actual_sent_time != null)
                    card.actual_sent_time?.timeAgoFormat(context, R.string.received) else null

            } else {
                //Cards I sent
                cardInShoeboxView.findViewById<TextView>(R.id.username).text = solveReceiverDisplayName(card)

                // A sent card scheduled in the future shows its creation time and replaces the
                // status text set above with the scheduled time in red. This step does not change
                // visibility, so the text stays hidden if the status was null or blank.
                if (card.scheduled_for != null && (card.scheduled_for!! > Date())) {
                    cardInShoeboxView.findViewById<TextView>(R.id.date).text = (if (card.created_at != null)
                        card.created_at?.timeAgoFormat(context, R.string.created) else null)

                    cardInShoeboxView.findViewById<TextView>(R.id.status).text =
                        context.getString(R.string.scheduled_for_inline, uiDateFormatter.format(card.scheduled_for))
                    cardInShoeboxView.findViewById<TextView>(R.id.status).textColorResource = R.color.cardsnacksRed
                } else {
                    // Otherwise the date shows actual_sent_time, or created_at if that is null. If
                    // both are null, the text is cleared.
                    cardInShoeboxView.findViewById<TextView>(R.id.date).text = ((card.actual_sent_time ?: card.created_at)?.timeAgoFormat(context, R.string.sent))
                }

            }

            // Cards with a gift transaction show a smile drawable while Glide loads
            // gift_card_visual_url into the same view. Cards without one hide the view with GONE,
            // which removes its space.
            val giftTransactionId = card.gift_card_transaction_id
            if(giftTransactionId != null) {
                cardInShoeboxView.findViewById<ImageView>(R.id.gift_card_visual).visibility = View.VISIBLE
                cardInShoeboxView.findViewById<ImageView>(R.id.gift_card_visual).imageResource = R.drawable.ic_smile
                Glide.with(context)
                        .load(card.gift_card_visual_url)
                        .centerCrop()
                        .into(cardInShoeboxView.findViewById<ImageView>(R.id.gift_card_visual))
            }else{
                cardInShoeboxView.findViewById<ImageView>(R.id.gift_card_visual).visibility = View.GONE
            }

        } else {
            cardThumbnail.visibility = View.GONE
        }

    }

    // Gift cards ask for confirmation before onShare is called. Other cards share at once.
    private fun shareCard(card: Card){
        if(card.gift_card_transaction_id != null) {
            context.showDialog(
                positiveButtonResourceId = R.string.yes,
                positiveButtonCallback = DialogInterface.OnClickListener { dialogInterface, i ->
                    listener.onShare(card)
                },

                negativeButtonResourceId = R.string.cancel,
                titleResourceId = R.string.sure_want_to_share_title,
                contentResourceId = R.string.sure_want_to_share_content
            )
        }else{
            listener.onShare(card)
        }
    }

    // Takes the first of these that is not null or blank: custom_sender_name, sender_name,
    // sender_phone. If none qualifies, it falls back to sender_id as text. For example, a blank
    // custom name, a null sender_name and a set phone give the phone.
    private fun solveSenderDisplayName(card: Card): String? {
        return if(card.custom_sender_name.isNullOrBlank()==false)
            card.custom_sender_name
        else if(card.sender_name.isNullOrBlank()==false)
            card.sender_name
        else if(card.sender_phone.isNullOrBlank()==false)
            card.sender_phone
        else
            card.sender_id.toString()
    }

    // The receiver order differs from the sender order: the contacts name comes first, then the
    // phone before receiver_name, and receiver_id last.
    private fun solveReceiverDisplayName(card: Card): String? {
        return if(card.receiver_name_from_contacts.isNullOrBlank()==false)
            card.receiver_name_from_contacts
        else if(card.receiver_phone.isNullOrBlank()==false){
            card.receiver_phone
        }else if (card.receiver_name.isNullOrBlank()==false){
            card.receiver_name
        }else{
            card.receiver_id.toString()
        }
    }

    // Each method receives the card of the row that was acted on. onCardDeleted is called only
    // after the yes answer, and onShare only after confirmation when the card has a gift.
    interface Listener {
        fun onCardSelected(card: Card)
        fun onCardDeleted(card: Card)
        fun onReply(card: Card)
        fun onResend(card: Card)
        fun onUseAgain(card: Card)
        fun onShare(card: Card)
        fun onForward(card: Card)
    }
}
