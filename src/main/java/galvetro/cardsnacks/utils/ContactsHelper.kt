/*
 * Reads contacts from the Android contacts provider through the context's content resolver and
 * turns the rows into Contact objects or single strings. Every query builds its URI the same way,
 * adding the duplicate-removal query parameter only on Lollipop and later, and closes its cursor
 * before returning. The lookup-key methods return one phone number or email address, while the
 * list methods return contacts sorted by localized display name. The phone and email lists share
 * one row loop, which takes a type-to-label function so each can name its entries. With a null
 * context no query runs, and the methods return null or an empty list.
 */
package galvetro.cardsnacks.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import galvetro.cardsnacks.R
import kotlin.reflect.KFunction1

class ContactsHelper constructor(private val ctx : Context?) {
    fun getPhoneNumberFromLookupKey(lookupKey: String) : String? {
        // The duplicate-removal parameter is added only from API 21; older versions query the
        // plain content URI.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Phone.CONTENT_URI.buildUpon().appendQueryParameter(REMOVE_DUPLICATE_ENTRIES, "1").build()
        }
        else {
            Phone.CONTENT_URI.buildUpon().build()
        }
        val projection = arrayOf(Phone.NUMBER, COLUMN_PHONE_TYPE)
        val selectionArgs = arrayOf(lookupKey)
        // Matches rows whose lookup key equals the argument, passed as a bound selection argument
        // rather than spliced into the selection text.
        val cursor = ctx?.contentResolver?.query(uri, projection, "${ContactsContract.Contacts.LOOKUP_KEY} = ?", selectionArgs, null)

        // Prefer a mobile number, otherwise fall back to the last number seen
        var firstAllowed: String? = null
        // moveToFirst is false for an empty result, so no matching rows and a null cursor both end
        // with null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val number = cursor.getStringValue(Phone.NUMBER)
                if (number != null) {
                    val type = cursor.getIntValue(COLUMN_PHONE_TYPE)
                    if (type == Phone.TYPE_MOBILE) {
                        // The cursor is closed here because this early return skips the close
                        // below. Example: rows home "111" then mobile "222" return "222"; rows
                        // home "111" then work "333" return "333".
                        cursor.close()
                        return number
                    }

                    // Overwritten by every non-null number, so it ends as the last one seen, not
                    // the first.
                    firstAllowed = number
                }
            } while (cursor.moveToNext())
        }

        cursor?.close()
        return firstAllowed
    }

    fun getEmailFromLookupKey(lookupKey: String): String?{
        val uri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Email.CONTENT_URI.buildUpon().appendQueryParameter(REMOVE_DUPLICATE_ENTRIES, "1").build()
        }
        else {
            Email.CONTENT_URI.buildUpon().build()
        }
        val projection = arrayOf(Email.ADDRESS)
        val selectionArgs = arrayOf(lookupKey)
        val cursor = ctx?.contentResolver?.query(uri, projection, "${ContactsContract.Contacts.LOOKUP_KEY} = ?", selectionArgs, null)

        // Only the first matching row is read; any further addresses for the same contact are
        // ignored.
        if (cursor != null && cursor.moveToFirst()) {
            val number = cursor.getStringValue(Email.ADDRESS)
            cursor.close()
            return number
        }

        cursor?.close()
        return null
    }

    fun getContacts() : ArrayList<Contact> {
        val uri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Contacts.CONTENT_URI.buildUpon().appendQueryParameter(REMOVE_DUPLICATE_ENTRIES, "1").build()
        }
        else {
            Contacts.CONTENT_URI.buildUpon().build()
        }
        val contacts = ArrayList<Contact>()

        val projection = arrayOf(Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME)
        // No selection, so every contact is read, ordered by display name with localized
        // collation.
        val cursor = ctx?.contentResolver?.query(uri, projection, null, null, "${Contacts.DISPLAY_NAME} COLLATE LOCALIZED")

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val id = cursor.getStringValue(Contacts.LOOKUP_KEY)
                // Taken from the list size before the null-name check, and a skipped row adds
                // nothing, so ids stay consecutive: 1, 2, 3 even if a nameless row sits between.
                val id2 = contacts.size + 1
                // In a do-while, continue jumps to the moveToNext condition, so a nameless row is
                // skipped without ending the loop.
                val name = cursor.getStringValue(Contacts.DISPLAY_NAME) ?: continue
                // The lookup key, which may be null, becomes the third argument; it is the same
                // kind of key the two lookup methods above accept.
                val contact = Contact(id2, name, id)
                contacts.add(contact)
            } while (cursor.moveToNext())
        }

        cursor?.close()
        return contacts

    }

    fun getContactsWithEmailAddresses() : List<Contact> {
        val uri = Email.CONTENT_URI

        val projection = arrayOf(Contacts.DISPLAY_NAME, Email.ADDRESS, Email.LABEL, Email.TYPE)
        // Supplies the email-specific columns and solveEmailType to the shared row loop.
        return getContactsWithData(uri, projection,
                "${Contacts.DISPLAY_NAME} COLLATE LOCALIZED", Email.ADDRESS,
                Email.LABEL, Email.TYPE, Contacts.DISPLAY_NAME, ::solveEmailType)
    }

    fun getContactsWithPhoneNumbers() : List<Contact> {
        val uri = Phone.CONTENT_URI

        val projection = arrayOf(Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.LABEL, COLUMN_PHONE_TYPE)
        return getContactsWithData(uri, projection,
                "${Contacts.DISPLAY_NAME} COLLATE LOCALIZED", Phone.NUMBER, Phone.LABEL,
                COLUMN_PHONE_TYPE, Contacts.DISPLAY_NAME, ::solvePhoneType)
    }

    /**
     * The caller names the columns that hold the value, label, type and display name, and
     * typeSolver turns a numeric type into a label when the row stores none.
     */
    private fun getContactsWithData(contentUri : Uri, projection : Array<String>, orderBy : String, dataColumn : String, labelColumn : String, typeColumn : String, displayNameColumn : String, typeSolver : KFunction1<Int?, String?>) : List<Contact> {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            contentUri.buildUpon().appendQueryParameter(REMOVE_DUPLICATE_ENTRIES, "1").build()
        else
            contentUri.buildUpon().build()
        val contacts = ArrayList<Contact>()

        val projectionList = ArrayList<String>()
        // The raw contact id is prepended to every caller projection because each Contact built
        // below takes it as its id.
        projectionList.add(COLUMN_RAW_CONTACT_ID)
        projectionList.addAll(projection)
        val cursor = ctx?.contentResolver?.query(uri, projectionList.toTypedArray(), null, null, orderBy)

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val id = cursor.getIntValue(COLUMN_RAW_CONTACT_ID)
                // Rows without a data value are skipped; continue still advances the cursor.
                val data = cursor.getStringValue(dataColumn) ?: continue
                var label = cursor.getStringValue(labelColumn)
                val type = cursor.getIntValue(typeColumn)
                val displayName = cursor.getStringValue(displayNameColumn)
                if(label == null)
                    // A stored custom label wins; only when it is null is the type mapped, and the
                    // result may still be null for an unlisted type or a null context.
                    label = typeSolver(type)
                // Example: display name "Ann" with label "Work" gives "Ann (Work)"; no display
                // name and no label gives the value itself, such as the bare number.
                val name = if(label != null) String.format("%s (%s)", displayName ?: data, label) else displayName ?: data
                val contact = Contact(id, name, data)
                contacts.add(contact)
            } while (cursor.moveToNext())
        }

        cursor?.close()
        return contacts
    }

    /**
     * Maps a phone type constant to its localized string resource; an unlisted type or a null
     * context gives null.
     */
    private fun solvePhoneType(type: Int?): String?{
        val type =
                when(type){
                    Phone.TYPE_HOME -> R.string.phone_type_home
                    Phone.TYPE_MOBILE -> R.string.phone_type_mobile
                    Phone.TYPE_WORK -> R.string.phone_type_work
                    Phone.TYPE_FAX_WORK -> R.string.phone_type_fax_work
                    Phone.TYPE_FAX_HOME -> R.string.phone_type_fax_home
                    Phone.TYPE_PAGER -> R.string.phone_type_pager
                    Phone.TYPE_OTHER -> R.string.phone_type_other
                    Phone.TYPE_CALLBACK -> R.string.phone_type_callback
                    Phone.TYPE_CAR-> R.string.phone_type_car
                    Phone.TYPE_COMPANY_MAIN -> R.string.phone_type_company_main
                    Phone.TYPE_ISDN -> R.string.phone_type_isdn
                    Phone.TYPE_MAIN -> R.string.phone_type_main
                    Phone.TYPE_OTHER_FAX -> R.string.phone_type_other_fax
                    Phone.TYPE_RADIO -> R.string.phone_type_radio
                    Phone.TYPE_TELEX -> R.string.phone_type_telex
                    Phone.TYPE_TTY_TDD -> R.string.phone_type_tty_tdd
                    Phone.TYPE_WORK_MOBILE -> R.string.phone_type_work_mobile
                    Phone.TYPE_WORK_PAGER -> R.string.phone_type_work_pager
                    Phone.TYPE_ASSISTANT -> R.string.phone_type_assistant
                    Phone.TYPE_MMS -> R.string.phone_type_mms
                    else -> null
        }
        return if (type != null) ctx?.getString(type) else null
    }

    /**
     * Email types reuse the phone_type string resources; only home, mobile, work and other map to
     * a label.
     */
    private fun solveEmailType(type: Int?): String?{
        val type =
                when(type){
                    Email.TYPE_HOME -> R.string.phone_type_home
                    Email.TYPE_MOBILE -> R.string.phone_type_mobile
                    Email.TYPE_WORK -> R.string.phone_type_work
                    Email.TYPE_OTHER -> R.string.phone_type_other
                    else -> null
                }
        return if (type != null) ctx?.getString(type) else null
    }

    companion object {
        private const val REMOVE_DUPLICATE_ENTRIES = "remove_duplicate_entries"
        /**
         * Read as an Int and treated as the phone type, both in the lookup-key query and in the
         * phone list.
         */
        private const val COLUMN_PHONE_TYPE = "data2"
        /**
         * Read as an Int and used as each list Contact's id.
         */
        private const val COLUMN_RAW_CONTACT_ID = "raw_contact_id"
    }
}
