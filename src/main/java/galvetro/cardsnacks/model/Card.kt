/*
 * Holds every field of one greeting card: the cover page's text and visual layout, the message
 * page, audio, sender and receiver details, gift card data, timing and status. Client-side fields
 * such as cardType, downloadOrder, tag, the selected gift card and the two PageModel pages sit
 * beside them. The companion object names the allowed cardType numbers and visual type strings.
 * solveReceiverEmail picks a receiver label from the two name fields.
 */
package galvetro.cardsnacks.model

import galvetro.cardsnacks.screens.pageeditor.PageModel
import java.util.Date

/**
 * Only id is required; every other property is nullable with a default, so a Card can be built
 * from just an id. Because this is a data class, equals, hashCode and copy cover all of these
 * mutable properties. A Card changed after it is placed in a hash-based set or map can therefore
 * no longer be found there.
 */
data class Card (
    var id: Int,
    var sender_id: Int? = null,
    var receiver_id: Int? = null,
    var cover_text: String? = null,
    var cover_text_color: String? = null,
    var cover_text_font: String? = "",
    var cover_text_position_x: Float? = 0.1f,
    var cover_text_position_y: Float? = 0.1f,
    var cover_text_scale: Float? = 1f,
    var cover_text_width: Float? = 0f,
    var cover_thumbnail: String? = null,
    var cover_visual_height: Float? = 1f,
    var cover_visual_width: Float? = 1f,
    var cover_visual_position_x: Float? = 0f,
    var cover_visual_position_y: Float? = 0f,
    var cover_visual_scale: Float? = 0f,
    var cover_visual_source: String? = "user_upload",
    var cover_visual_type: String? = "gif",
    var cover_visual_url: String? = null,
    var audio_source: String? = null,
    var audio_url: String? = "",
    var audio_name: String? = "",
    var receiver_name: String? = null,
    var receiver_name_from_contacts: String? = null,
    var receiver_phone: String? = null,
    var created_at: Date? = null,
    var actual_sent_time: Date? = null,
    var status: String? = null,
    var sender_name: String? = null,
    var sender_phone: String? = null,
    var custom_sender_name: String? = null,
    var gift_card_amount: Float? = null,
    var gift_card_name: String? = null,
    var gift_card_shortlink: String? = null,
    var gift_card_transaction_id: Int? = null,
    var gift_card_visual_url: String? = null,
    var is_invite: Boolean? = false,
    var is_message_text_image: Boolean? = false,
    var message_text: String? = null,
    var message_text_color: String? = "#000000",
    var message_text_font: String? = "",
    var message_text_font_size: Float? = 0f,
    var message_visual_height: Float? = 1f,
    var message_visual_position_x: Float? = 0f,
    var message_visual_position_y: Float? = 0f,
    var message_visual_scale: Float? = 0f,
    var message_visual_type: String? = null,
    var message_visual_url: String? = null,
    var message_visual_width: Float? = 1f,
    var message_voice_url: String? = null,
    var receiver_names_from_contacts: String? = null,
    var recipients: String? = null,
    var scheduled_for: Date? = null,
    var suggested_galvetro_id: Int? = null,
    var time_to_create_card: Int? = null,
    var video_muted: Boolean? = false,
    var web_url: String? = null,
    /**
     * If True, the visual should be looped on the cover page of the card
     */
    var should_cover_visual_loop: Boolean? = null,
    /**
     * If True, then the visual should be looped on card message page
     */
    var should_message_visual_loop: Boolean? = null,
    /**
     * Galvetro uuid (different from 'id')
     */
    var galvetro_uuid: String? = null,
    /**
     * Category slug, if exists
     */
    var category_slug: String? = null,
    var category_id: Int? = null,

    var cardType: Int? = CARD_TYPE_MAIN_SCREEN,
    var downloadOrder: Int? = null,
    var tag: String? = null,
    var selectedGiftCard: GiftCard? = null,
    var selectedGiftCardAmount: Float? = null,
    var coverPage: PageModel? = null,
    var messagePage: PageModel? = null

) {
    companion object {

        /**
         * Values for cardType; a new Card defaults to CARD_TYPE_MAIN_SCREEN (0).
         */
        const val CARD_TYPE_MAIN_SCREEN = 0
        const val CARD_TYPE_INBOX       = 1
        const val CARD_TYPE_SENT        = 2
        const val CARD_TYPE_SELFSENT    = 3

        /**
         * The cover_visual_type default "gif" equals VISUAL_TYPE_GIF. The image type is the string
         * "photo", not "image".
         */
        const val VISUAL_TYPE_GIF       = "gif"
        const val VISUAL_TYPE_VIDEO     = "video"
        const val VISUAL_TYPE_IMAGE     = "photo"
        const val VISUAL_TYPE_RECORDING = "recording"
    }

    // Returns receiver_name when it has non-blank text, otherwise receiver_name_from_contacts when
    // that has non-blank text, otherwise null. For example, receiver_name = "  " and
    // receiver_name_from_contacts = "x" gives "x". Blank strings are never returned.
    fun solveReceiverEmail() : String? {
        return if (!receiver_name.isNullOrBlank()) receiver_name
            else
            if (!receiver_name_from_contacts.isNullOrBlank()) receiver_name_from_contacts
                else null
    }
}
