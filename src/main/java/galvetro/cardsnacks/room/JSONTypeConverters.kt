/*
 * Room type converters that store user cohorts, gift cards, user restrictions and page models as
 * JSON text through one shared Klaxon instance. init must supply the parser before Room touches
 * these columns. While it is unset, the writers return null and the readers return null for
 * non-null input. On read, null or the literal text "null" gives a default UserCohort or
 * UserRestrictions, but null for GiftCard and PageModel. Each reader casts the parse result to
 * JsonObject, so stored text must be a JSON object.
 */
package galvetro.cardsnacks.room

import androidx.room.TypeConverter

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.JsonValue
import com.beust.klaxon.Klaxon
import com.beust.klaxon.KlaxonException

import java.io.StringReader

import galvetro.cardsnacks.model.GiftCard
import galvetro.cardsnacks.model.UserCohort
import galvetro.cardsnacks.model.UserRestrictions
import galvetro.cardsnacks.screens.pageeditor.PageModel

class JSONTypeConverters {
    companion object {
        /**
         * Static so that every converter instance Room creates uses the same parser.
         */
        private var jsonParser: Klaxon? = null
        fun init(jp: Klaxon) {
            jsonParser = jp
        }


    }

    private inline fun <reified T> Klaxon?.toObject(rawValue: String? = null, defaultValue: T? = null): T? =
        if (rawValue != null && rawValue != "null") this?.let { it.parser(T::class).parse(StringReader(rawValue)) as JsonObject }
            ?.let { this?.fromJsonObject(it, T::class.java, T::class) as T? } else
            defaultValue

    private fun <T> Klaxon?.toString(objValue: T?, defaultValue: T? = null): String? =
        this?.toJsonString(objValue ?: defaultValue)


    // Non-object array elements go through Klaxon's converter for T
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> Klaxon?.toObjectArrayList(rawValue: String?, emptyIsNull: Boolean = false): List<T>? = when {
        rawValue == null || rawValue == "null" -> ArrayList<T>()
        this != null -> this.let { klaxon ->
            ArrayList<Any?>().apply {
                for (obj in klaxon.parser(T::class).parse(StringReader(rawValue)) as JsonArray<*>) {
                    when (obj) {
                        is JsonObject -> this@apply.add(klaxon.fromJsonObject(obj, T::class.java, T::class) as T?
                            ?: throw KlaxonException("Couldn't convert $obj"))
                        null -> throw KlaxonException("Couldn't convert $obj")
                        else -> this@apply.add(klaxon.findConverterFromClass(T::class.java, null)
                            .fromJson(JsonValue(obj, null, null, klaxon)))
                    }
                }
            } as List<T>
        }
        else -> null
    }

    private fun <T> Klaxon?.toString(objValue: ArrayList<T>?): String? = if (objValue != null) this?.toJsonString(objValue) else "[]"

    /**
     * Parses v into a JsonObject, then maps it onto UserCohort with fromJsonObject. Null or "null"
     * yields a fresh UserCohort, so the column never reads back as missing.
     */
    @TypeConverter
    fun toUserCohort(v: String?): UserCohort? =
        if (v != null && v != "null") jsonParser?.let { it.parser(UserCohort::class).parse(StringReader(v)) as JsonObject }
            ?.let { jsonParser?.fromJsonObject(it, UserCohort::class.java, UserCohort::class) as UserCohort? }
        else UserCohort()

    /**
     * Writes a null cohort as a default UserCohort's JSON, which mirrors the reader's default.
     */
    @TypeConverter
    fun fromUserCohort(v: UserCohort?): String? = jsonParser?.toJsonString(v ?: UserCohort())

    /**
     * Checks jsonParser up front. A missing parser or null/"null" text both give null here rather
     * than a default object.
     */
    @TypeConverter
    fun toGiftCard(v: String?): GiftCard? =
        if (v != null && v != "null" && jsonParser != null) jsonParser?.let { it.parser(GiftCard::class).parse(StringReader(v)) as JsonObject }
            ?.let { jsonParser?.fromJsonObject(it, GiftCard::class.java, GiftCard::class) as GiftCard? }
        else
            null

    /**
     * Passes a null gift card straight to Klaxon, with no default substituted.
     */
    @TypeConverter
    fun fromGiftCard(v: GiftCard?): String? = jsonParser?.toJsonString(v)

    @TypeConverter
    fun toUserRestrictions(v: String?): UserRestrictions? =
        if (v != null && v != "null") jsonParser?.let { it.parser(UserRestrictions::class).parse(StringReader(v)) as JsonObject }
            ?.let { jsonParser?.fromJsonObject(it, UserRestrictions::class.java, UserRestrictions::class) as UserRestrictions? }
        else UserRestrictions()

    /**
     * The parameter is non-null, so unlike fromUserCohort there is no default substitution.
     */
    @TypeConverter
    fun fromUserRestrictions(v: UserRestrictions): String? = jsonParser?.toJsonString(v)

    /**
     * Follows the same rules as toGiftCard: null for a missing parser or for null/"null" text.
     */
    @TypeConverter
    fun toPageModel(v: String?): PageModel? =
        if (v != null && v != "null" && jsonParser != null) jsonParser?.let { it.parser(PageModel::class).parse(StringReader(v)) as JsonObject }
            ?.let { jsonParser?.fromJsonObject(it, PageModel::class.java, PageModel::class) as PageModel? }
        else
            null

    /**
     * Like fromGiftCard, a null model goes to Klaxon unchanged.
     */
    @TypeConverter
    fun fromPageModel(v: PageModel?): String? = jsonParser?.toJsonString(v)
}
