/*
 * Gives top-level and extension accessors for the three DAOs, all going through
 * CardSnacksDatabase.getInstance, so they throw before init. The Fragment variants return null
 * when no activity is attached.
 */
@file:JvmName("CardSnacksDatabaseKt")

package galvetro.cardsnacks.room

import android.app.Activity

import androidx.fragment.app.Fragment

fun Fragment.getSettingsDao(): SettingsDao? = activity?.getSettingsDao()
fun Activity.getSettingsDao(): SettingsDao = CardSnacksDatabase.getInstance().settingsDao
fun getSettingsDao(): SettingsDao = CardSnacksDatabase.getInstance().settingsDao

fun Fragment.getMainDao(): MainDao? = activity?.getMainDao()
fun Activity.getMainDao(): MainDao = CardSnacksDatabase.getInstance().mainDao
fun getMainDao(): MainDao = CardSnacksDatabase.getInstance().mainDao

fun Fragment.getCacheDao(): CacheDao? = activity?.getCacheDao()
fun Activity.getCacheDao(): CacheDao = CardSnacksDatabase.getInstance().cacheDao
fun getCacheDao(): CacheDao = CardSnacksDatabase.getInstance().cacheDao
