/*
 * Declares the server endpoints as Retrofit methods that return an unexecuted Call, so callers
 * choose when and on which thread to run them. Identity travels as session_token and, on some
 * endpoints, anonymous_identifier, either in the query string or as form fields. Methods marked
 * FormUrlEncoded send a form body, while GET calls and several POSTs carry everything in the query
 * string. Replies are decoded by the Gson converter set up in buildCardSnacksAPI, and Unit results
 * carry no decoded data.
 */
package galvetro.cardsnacks.api

import galvetro.cardsnacks.model.AudioCategoryListResponse
import galvetro.cardsnacks.model.AudioTrack
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.CardCreationResponse
import galvetro.cardsnacks.model.CardListResponse
import galvetro.cardsnacks.model.CategoryListResponse
import galvetro.cardsnacks.model.CheckoutResponse
import galvetro.cardsnacks.model.ConfigVariables
import galvetro.cardsnacks.model.CountResponse
import galvetro.cardsnacks.model.GiftCard
import galvetro.cardsnacks.model.GiftCardCategoriesResponse
import galvetro.cardsnacks.model.GiftCardRedeemResponse
import galvetro.cardsnacks.model.InboxResponse
import galvetro.cardsnacks.model.PromoCode
import galvetro.cardsnacks.model.Reminder
import galvetro.cardsnacks.model.SentResponse
import galvetro.cardsnacks.model.Sticker
import galvetro.cardsnacks.model.StickerCategory
import galvetro.cardsnacks.model.User
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * List of API calls to server
 */
interface CardSnacksAPICalls {

    /**
     * The token is nullable, and Retrofit leaves a null query value out of the URL, so a caller
     * without a session sends no token parameter.
     */
    @GET("categories")
    fun getCategories(@Query(SESSION_TOKEN) sessionToken: String?): Call<CategoryListResponse>

    /**
     * Either identifier may be null and is then dropped, e.g. (null, "abc") yields
     * ?anonymous_identifier=abc.
     */
    @GET("config_variables")
    fun getConfigVariables(
        @Query(SESSION_TOKEN) sessionToken: String?,
        @Query(ANONYMOUS_ID) anonUuid: String?
    ): Call<ConfigVariables>

    @GET("braintree_client_token")
    fun getBrainTreeToken(@Query(SESSION_TOKEN) sessionToken: String): Call<String>

    @GET("users/self")
    fun getCurrentUser(@Query(SESSION_TOKEN) sessionToken: String): Call<User>

    @GET("audio/categories")
    fun getAudioCategories(@Query(SESSION_TOKEN) sessionToken: String?): Call<AudioCategoryListResponse>

    /**
     * The slug replaces the {category_slug} segment and is URL-encoded, e.g. "a b" becomes a%20b.
     */
    @GET("audio/categories/{category_slug}")
    fun getAudioTracksByCategory(
        @Path("category_slug") categorySlug: String,
        @Query(SESSION_TOKEN) sessionToken: String?
    ): Call<List<AudioTrack>>

    @GET("mobigrams")
    fun getMyCards(@Query(SESSION_TOKEN) sessionToken: String): Call<List<Card>>
    
    @GET("gift_card_categories")
    fun getGiftCardCategories(): Call<GiftCardCategoriesResponse>
    
    @GET("categories/{categorySlug}")
    fun getMobigramsByCategorySlug(
        @Path("categorySlug") categorySlug: String,
        @Query(SESSION_TOKEN) sessionToken: String?
    ): Call<CardListResponse>
    
    /**
     * No session token is sent; the Int fills the path, e.g. 42 gives cards/42.
     */
    @GET("cards/{card_id}")
    fun getSpecificCard(@Path(CARD_ID) cardId: Int): Call<Card>
    
    /**
     * The key sent is "before_galvetro_id". The default of null leaves it out of the request.
     */
    @GET("mobigrams/received")
    fun getInboxCards(
        @Query(SESSION_TOKEN) sessionToken: String,
        @Query(BEFORE_GALVETRO_ID) sinceGalvetroId: Int? = null
    ): Call<InboxResponse>
    
    @GET("mobigrams/number_of_unopened_mobigrams")
    fun getUnopenedMobigramsCount(@Query(SESSION_TOKEN) sessionToken: String): Call<CountResponse>
    
    /**
     * Pages with the same before_galvetro_id key as getInboxCards; omitting sinceGalvetroId sends
     * only the session token.
     */
    @GET("mobigrams/sent")
    fun getSentCards(
        @Query(SESSION_TOKEN) sessionToken: String,
        @Query(BEFORE_GALVETRO_ID) sinceGalvetroId: Int? = null
    ): Call<SentResponse>
    
    /**
     * Gift card listing and details send no session token.
     */
    @GET("gift_cards")
    fun getGiftCards(): Call<List<GiftCard>>

    @GET("gift_cards/{giftcard_id}")
    fun getGiftCardDetails(@Path("giftcard_id") giftCardId: Int): Call<GiftCard>


    /**
     * A POST with no body: every value rides in the query string. Floats are written with
     * toString, so 25f is sent as 25.0, and numberOfGiftCards is 1 for Kotlin callers that leave
     * it out.
     */
    @POST("checkout_new")
    fun checkoutGiftCard(
        @Query(SESSION_TOKEN) sessionToken: String,
        @Query("gift_card_id") giftCardId: Int,
        @Query("amount_per_gift_card") amountPerGiftCard: Float,
        @Query("processing_fee_amount") processingFeeAmount: Float,
        @Query("promo_discount_amount") promoDiscountAmount: Float,
        @Query("nonce") nonce: String,
        @Query("payment_method") paymentMethod: String,
        @Query("number_of_gift_cards") numberOfGiftCards: Int = 1
    ): Call<CheckoutResponse>
    
    @GET("promo_code")
    fun verifyPromoCode(
        @Query(SESSION_TOKEN) sessionToken: String,
        @Query("promo_code_name") promoCodeName: String
    ): Call<PromoCode>
    
    /**
     * cardId is a String here but an Int in markGalvetroAsOpened, though both fill the same
     * card_id segment; the token goes in the form body.
     */
    @POST("mobigrams/{card_id}/redeem_gift_card")
    @FormUrlEncoded
    fun redeemGiftCard(
        @Path(CARD_ID) cardId: String,
        @Field(SESSION_TOKEN) sessionToken: String
    ): Call<GiftCardRedeemResponse>
    
    @POST("sessions/logout")
    @FormUrlEncoded
    fun logout(@Field(SESSION_TOKEN) sessionToken: String): Call<Unit>

    @GET("stickers/categories/{id}")
    fun getStickersByCategory(@Path("id") stickerId: Int): Call<List<Sticker>>

    @GET("stickers/categories")
    fun getStickersCategories(): Call<List<StickerCategory>>

    @POST("mobigrams/{card_id}/mark_as_opened")
    @FormUrlEncoded
    fun markGalvetroAsOpened(
        @Field(SESSION_TOKEN) sessionToken: String,
        @Path(CARD_ID) cardId: Int
    ): Call<Unit>

    @GET("reminders/all_reminders")
    fun getMyReminders(@Query(SESSION_TOKEN) sessionToken: String): Call<List<Reminder>>

    @GET("reminders/todays_occasion_reminders")
    fun getTodayReminders(@Query(SESSION_TOKEN) sessionToken: String): Call<List<Reminder>>

    /**
     * A body-less POST; both identifiers are optional query values, dropped when null.
     */
    @POST("users/self/opened_app")
    fun markAppOpened(@Query(SESSION_TOKEN) sessionToken: String?,
                      @Query(ANONYMOUS_ID) anonUuid: String?
    ): Call<Unit>

    /**
     * register and login each send only the phone number and read no data from the reply; a User
     * comes back from sendVerificationCode.
     */
    @FormUrlEncoded
    @POST("sessions") fun register(@Field(PHONE) phoneNumber: String): Call<Unit>

    @FormUrlEncoded
    @POST("sessions/login") fun login(@Field(PHONE) phoneNumber: String): Call<Unit>

    @FormUrlEncoded
    @PUT("users/self") fun saveProfile(
        @Field(FIRST_NAME) firstName: String?,
        @Field(LAST_NAME) lastName: String?,
        @Field(EMAIL) email: String?,
        @Field(BIRTHDAY) birthday: String?,
        @Field(SESSION_TOKEN) sessionToken: String?,
        @Field(APP_VERSION) appVersion: String?,
        @Field(MOBILE_CARRIER) carrierName: String?,
        @Field(OS) os: String,
        @Field(OS_VERSION) osVersion: String,
        @Field(TIMEZONE) timezone: String,
        @Field(PUSH_TOKEN) pushToken: String?,
        @Field(ANONYMOUS_ID) anonUuid: String?
    ): Call<User>


    /**
     * Each map entry becomes one form field beside session_token, and the reply is decoded by
     * CardCreationResponseTypeAdapter.
     */
    @POST("mobigrams")
    @FormUrlEncoded
    fun sendCard(
        @Field(SESSION_TOKEN) sessionToken: String,
        @FieldMap card: Map<String, String>
    ): Call<CardCreationResponse>
    
    @FormUrlEncoded
    @POST("sessions/confirm") fun sendVerificationCode(
        @Field(CONFIRMATION_CODE) code: String,
        @Field(EMAIL) email: String,
        @Field(PHONE) phone: String,
        @Field(APP_VERSION) appVersion: String,
        @Field(OS) os: String,
        @Field(OS_VERSION) osVersion: String
    ): Call<User>
    
    /**
     * anonUuid is required here while the token may be null; the map entries join both identity
     * fields in the form body.
     */
    @POST("users/self/appsflyer_data")
    @FormUrlEncoded
    fun uploadAppsFlyerData(
        @Field(SESSION_TOKEN) sessionToken: String?,
        @Field(ANONYMOUS_ID) anonUuid: String,
        @FieldMap appsFlyerData: Map<String, String>
    ): Call<Unit>

    /**
     * Mixes a query token with a form field on one POST; this variant sends a single Int id.
     */
    @FormUrlEncoded
    @POST("mobigrams/hide_mobigrams_from_user") fun hideCardFromuser(
        @Query(SESSION_TOKEN) sessionToken: String,
        @Field("galvetro_ids") cardId: Int
    ): Call<Unit>

    /**
     * Same endpoint and galvetro_ids field, but the ids arrive as one caller-built string.
     */
    @FormUrlEncoded
    @POST("mobigrams/hide_mobigrams_from_user") fun hideCardsFromuser(
        @Query(SESSION_TOKEN) sessionToken: String,
        @Field("galvetro_ids") cardIds: String
    ): Call<Unit>

    @FormUrlEncoded
    @POST("reminders/occasion_reminder") fun createReminder(
        @Field(SESSION_TOKEN) sessionToken: String,
        @Field("occasion_date") reminderDate: String,
        @Field("occasion_name") occasionName: String,
        @Field("other_user_email") otherUserEmail: String,
        @Field("other_user_name") otherUserName: String,
        @Field("other_user_phone") otherUserPhone: String
    ): Call<Unit>

    /**
     * reminderType is "occasion" when Kotlin callers omit it.
     */
    @FormUrlEncoded
    @POST("reminders/cancel_reminder") fun deleteReminder(
        @Field(SESSION_TOKEN) sessionToken: String,
        @Field("reminder_id") reminderId: Int,
        @Field("reminder_type") reminderType: String = "occasion"
    ): Call<Unit>

    /**
     * Same default as deleteReminder; the name goes under other_user_custom_name, not the
     * other_user_name key used by createReminder.
     */
    @FormUrlEncoded
    @POST("reminders/edit_reminder") fun editReminder(
        @Field(SESSION_TOKEN) sessionToken: String,
        @Field("other_user_custom_name") otherUserName: String,
        @Field("reminder_date") reminderDate: String,
        @Field("reminder_id") reminderId: Int,
        @Field("reminder_name") reminderName: String,
        @Field("reminder_type") reminderType: String = "occasion"
    ): Call<Unit>

    /**
     * smsOptIn is sent via toString, e.g. 1 becomes "1" under did_opt_in_for_sms_messages.
     */
    @FormUrlEncoded
    @POST("sessions/completed_registration") fun completeRegistration(
        @Field(BIRTHDAY) birthday: String,
        @Field(SMS_OPT_IN) smsOptIn: Int,
        @Field(FIRST_NAME) firstName: String,
        @Field(LAST_NAME) lastName: String,
        @Field(SESSION_TOKEN) sessionToken: String
    ): Call<User>

    @POST("account/upgrade_android") @FormUrlEncoded
    fun upgradeAccount(
        @Field(SESSION_TOKEN) sessionToken: String,
        @Field("android_purchase_token") purchaseToken: String,
        @Field("android_product_id") productId: String,
        @Field("android_order_id") orderId: String
    ): Call<User>

    /**
     * Both identifiers and data may be null and are then omitted; event_name is always sent.
     */
    @POST("log_event") @FormUrlEncoded
    fun logEvent(
        @Field(ANONYMOUS_ID) anonUuid: String?,
        @Field(SESSION_TOKEN) sessionToken: String?,
        @Field("event_name") eventName: String,
        @Field("data") data: String?
    ): Call<Unit>

    /**
     * const val is needed because annotation arguments must be compile-time constants; private
     * keeps the keys inside this interface.
     */
    companion object {
        private const val SESSION_TOKEN = "session_token"
        private const val ANONYMOUS_ID = "anonymous_identifier"
        private const val CARD_ID = "card_id"
        private const val BEFORE_GALVETRO_ID = "before_galvetro_id"
        private const val PHONE = "phone"
        private const val CONFIRMATION_CODE = "confirmation_code"
        private const val EMAIL = "email"
        private const val APP_VERSION = "app_version"
        private const val OS = "os"
        private const val OS_VERSION = "os_version"
        private const val FIRST_NAME = "first_name"
        private const val LAST_NAME = "last_name"
        private const val TIMEZONE = "timezone"
        private const val PUSH_TOKEN = "push_token"
        private const val MOBILE_CARRIER = "mobile_carrier"
        private const val BIRTHDAY = "birthday"
        private const val SMS_OPT_IN = "did_opt_in_for_sms_messages"
    }
    
}
