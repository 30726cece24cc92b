/*
 * Holds a flat set of configuration values in one immutable record with an integer id that
 * defaults to 1, and as a data class it gets value-based equality, copy and componentN functions.
 */
package galvetro.cardsnacks.model

/**
 * Every parameter has a default, so the class can be built with no arguments. Each field besides
 * id is a nullable String, so null marks an absent value, and any conversion to numbers or flags
 * is left to the code that reads it.
 */
data class ConfigVariables(
    val id: Int = 1,
    val CSGiftCardDiscountAmount: String? = null,
    val CSGiftCardDiscountCode: String? = null,
    val CSTransactionFee: String? = null,
    val PromoContent: String? = null,
    val PromoContentAdditional: String? = null,
    val PromoSubtitle: String? = null,
    val PromoTitle: String? = null,
    val buttonTitle: String? = null,
    val buttonURL: String? = null,
    val buttonUrlAndroid: String? = null,
    val individual_card_price: String? = null,
    val minimumVersionForUpdate: String? = null,
    val minimumVersionForUpdate_Android: String? = null,
    val minimum_individual_card_purchase: String? = null,
    val shouldShowNewPurchaseOptions: String? = null,
    val should_force_update: String? = null,
    val subscriptionLabels: String? = null,
    val subscriptionViewTitle: String? = null,
    val subscription_default_period: String? = null,
    val superSubscriptionDaysGiven: String? = null,
    val survey_condition: String? = null,
    val should_block_app: String? = null,
    val block_app_subtitle: String? = null,
    val block_app_title: String? = null,
    val PostScreenMainPromoImageURL: String? = null,
    val postCardAdButtonURL: String? = null,
    val contactsOnboardScreenCopy: String? = null,
    val should_show_gift_card_view: String? = null
)
