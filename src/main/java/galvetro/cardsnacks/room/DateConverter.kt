/*
 * Lets Room store Date values as ISO-8601 text through Joda DateTime and parse them back, passing
 * nulls through unchanged.
 */
package galvetro.cardsnacks.room

import androidx.room.TypeConverter

import java.util.Date

import org.joda.time.DateTime

class DateConverter {
    @TypeConverter
    fun deserialize(rawValue: String?): Date? = if (rawValue != null) DateTime(rawValue).toDate() else null

    @TypeConverter
    fun serialize(rawValue: Date?): String? = if (rawValue != null) DateTime(rawValue).toString() else null
}
