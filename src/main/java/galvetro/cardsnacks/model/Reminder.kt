/*
 * Immutable value holding one reminder's details, with a default for every field.
 */
package galvetro.cardsnacks.model

import java.util.Date

/**
 * Defaults: reminder_id is -1, reminder_date is the moment of construction, and is_web is false.
 */
data class Reminder(val is_web: Boolean = false,
                    val other_user_name: String? = null,
                    val other_user_email: String? = null,
                    val other_user_phone: String? = null,
                    val reminder_date: Date = Date(),
                    val reminder_id: Int = -1,
                    val reminder_name: String? = null,
                    val reminder_type: String? = null)
