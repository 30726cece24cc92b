/*
 * Room entity for the settings table: one string value per unique id.
 */
package galvetro.cardsnacks.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class Setting(@PrimaryKey val id: String, val value: String)
