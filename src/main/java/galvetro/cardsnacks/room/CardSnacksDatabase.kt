/*
 * Defines the Room database over users, cards, categories, config variables and cache timestamps,
 * and keeps one process-wide instance in its companion. init must run before getInstance, which
 * throws if nothing has been built. init registers migrations that carry schema 1 step by step up
 * to 8, and falls back to recreating the tables when no path exists. The DAOs come from the
 * abstract properties, which Room implements.
 */
package galvetro.cardsnacks.room

import android.app.Application

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import galvetro.cardsnacks.model.CacheData
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.Category
import galvetro.cardsnacks.model.ConfigVariables
import galvetro.cardsnacks.model.User

/**
 * version must match the highest migration target. If it is raised without a matching Migration,
 * the destructive fallback drops the existing data on upgrade.
 */
@Database(
    entities = [User::class, Card::class, Category::class, ConfigVariables::class, CacheData::class],
    version = 8,
    exportSchema = false
)
@TypeConverters(JSONTypeConverters::class, DateConverter::class)
abstract class CardSnacksDatabase : RoomDatabase() {

    abstract val settingsDao: SettingsDao
    abstract val mainDao: MainDao
    abstract val cacheDao: CacheDao

    companion object {

        /**
         * Written under the class lock in init but read without it in getInstance; a second init
         * call replaces the instance.
         */
        private var INSTANCE: CardSnacksDatabase? = null

        /**
         * Fails rather than building lazily, so every DAO accessor depends on init having run
         * first.
         */
        fun getInstance(): CardSnacksDatabase {
            return INSTANCE ?: throw ExceptionInInitializerError("Database has not been initialized")
        }

        fun init(application: Application) {
            synchronized(CardSnacksDatabase::class) {
                // Room chains the registered steps, so a version 5 database runs 5→6, 6→7 and 7→8
                // in order when opened. fallbackToDestructiveMigration recreates the tables when
                // no chain reaches 8.
                INSTANCE = Room.databaseBuilder(application, CardSnacksDatabase::class.java, "CardSnacksDatabase")
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .fallbackToDestructiveMigration()
                    .build()
            }
        }

        /**
         * Each migration only adds a column with no default, so rows that already exist hold null
         * in it.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table ConfigVariables add column `contactsOnboardScreenCopy` text")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both columns are added in one step, and both must exist before the schema counts
                // as version 3.
                database.execSQL("alter table card add column should_cover_visual_loop integer")
                database.execSQL("alter table card add column should_message_visual_loop integer")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table ConfigVariables add column buttonUrlAndroid text")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table card add column `galvetro_uuid` text")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table user add column `restrictions` text")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table ConfigVariables add column `should_show_gift_card_view` text")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table card add column `audio_name` text")
            }
        }
    }
}
