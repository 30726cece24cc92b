/*
 * Cursor extensions that read a column by name, resolving its index on every call, so the named
 * column must be in the query projection.
 */
package galvetro.cardsnacks.utils

import android.database.Cursor

fun Cursor.getStringValue(column: String): String? {
    return this.getString(this.getColumnIndex(column))
}

fun Cursor.getIntValue(column: String): Int {
    return this.getInt(this.getColumnIndex(column))
}

fun Cursor.getLongValue(column: String): Long {
    return this.getLong(this.getColumnIndex(column))
}
