/*
 * Supplies the Room database behind the abstract base class: it builds the SQLite open helper,
 * registers six tables for change tracking, wipes their rows on request and hands out one lazily
 * built instance of each DAO. Room calls createOpenHelper with its configuration; the returned
 * helper routes the SQLite lifecycle through RoomOpenHelper, which calls back into the anonymous
 * delegate to create tables, drop them, notify callbacks, record the open connection and check the
 * schema. The identity hash written into room_master_table by createAllTables must equal the first
 * hash string given to RoomOpenHelper, because the two are compared each time an existing file is
 * opened. The table names in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables must all be kept in step when a table is added or
 * renamed.
 */
package galvetro.cardsnacks.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Fills in the hooks and DAO getters that the abstract base class declares, so callers only ever
 * see the base type.
 */
public final class CardSnacksDatabase_Impl extends CardSnacksDatabase {
  /**
   * Cached DAO instance, null until the first getSettingsDao call; volatile so that a thread
   * taking the unlocked fast path in the getter sees a fully constructed object rather than a
   * half-published reference.
   */
  private volatile SettingsDao _settingsDao;

  /**
   * Cached DAO for getMainDao, built once and published the same way as the settings DAO.
   */
  private volatile MainDao _mainDao;

  /**
   * Cached DAO for getCacheDao, built once and published the same way as the other two DAO fields.
   */
  private volatile CacheDao _cacheDao;

  /**
   * Called by Room while the database object is being built; it only assembles the helper, so no
   * file is opened and no table is created until the helper's readable or writable database is
   * first requested.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is constructed with 8, which RoomOpenHelper passes on as its version, and the
    // two hash strings at the end of this call are used to tell whether the stored schema identity
    // matches this code; a change to any table must update the SQL, the validation and the hash
    // together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      // Runs on a brand new database file; IF NOT EXISTS lets a statement be repeated without
      // failing on a table that is already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Card has 69 columns and only the primary key id is NOT NULL, so every other field may be
        // stored as null; onValidateSchema below lists exactly these 69 columns with the same
        // types and nullability.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Card` (`id` INTEGER NOT NULL, `sender_id` INTEGER, `receiver_id` INTEGER, `cover_text` TEXT, `cover_text_color` TEXT, `cover_text_font` TEXT, `cover_text_position_x` REAL, `cover_text_position_y` REAL, `cover_text_scale` REAL, `cover_text_width` REAL, `cover_thumbnail` TEXT, `cover_visual_height` REAL, `cover_visual_width` REAL, `cover_visual_position_x` REAL, `cover_visual_position_y` REAL, `cover_visual_scale` REAL, `cover_visual_source` TEXT, `cover_visual_type` TEXT, `cover_visual_url` TEXT, `audio_source` TEXT, `audio_url` TEXT, `audio_name` TEXT, `receiver_name` TEXT, `receiver_name_from_contacts` TEXT, `receiver_phone` TEXT, `created_at` TEXT, `actual_sent_time` TEXT, `status` TEXT, `sender_name` TEXT, `sender_phone` TEXT, `custom_sender_name` TEXT, `gift_card_amount` REAL, `gift_card_name` TEXT, `gift_card_shortlink` TEXT, `gift_card_transaction_id` INTEGER, `gift_card_visual_url` TEXT, `is_invite` INTEGER, `is_message_text_image` INTEGER, `message_text` TEXT, `message_text_color` TEXT, `message_text_font` TEXT, `message_text_font_size` REAL, `message_visual_height` REAL, `message_visual_position_x` REAL, `message_visual_position_y` REAL, `message_visual_scale` REAL, `message_visual_type` TEXT, `message_visual_url` TEXT, `message_visual_width` REAL, `message_voice_url` TEXT, `receiver_names_from_contacts` TEXT, `recipients` TEXT, `scheduled_for` TEXT, `suggested_galvetro_id` INTEGER, `time_to_create_card` INTEGER, `video_muted` INTEGER, `web_url` TEXT, `should_cover_visual_loop` INTEGER, `should_message_visual_loop` INTEGER, `galvetro_uuid` TEXT, `category_slug` TEXT, `category_id` INTEGER, `cardType` INTEGER, `downloadOrder` INTEGER, `tag` TEXT, `selectedGiftCard` TEXT, `selectedGiftCardAmount` REAL, `coverPage` TEXT, `messagePage` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`category_slug` TEXT NOT NULL, `category_name` TEXT, `icon_url` TEXT, `parent_category_names` TEXT, `tag` TEXT, PRIMARY KEY(`category_slug`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Setting` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CacheData` (`name` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // Unlike Card, several User columns are NOT NULL, including two card-count columns stored
        // as TEXT; inserting a row with a null in any of them fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` INTEGER NOT NULL, `uuid` TEXT, `session_token` TEXT, `birthday` TEXT, `email` TEXT, `first_name` TEXT, `last_name` TEXT, `number_of_cards_allowed_per_cycle` TEXT NOT NULL, `number_of_cards_remaining_for_current_cycle` TEXT NOT NULL, `number_of_cards_sent_in_current_cycle` INTEGER NOT NULL, `number_of_paid_cards_available` INTEGER NOT NULL, `phone` TEXT, `push_enabled` INTEGER NOT NULL, `user_cohort` TEXT, `is_subscribed` INTEGER NOT NULL, `cards_allowed_offset` INTEGER NOT NULL, `is_super_subscribed` INTEGER NOT NULL, `super_subscription_expires_at` TEXT, `restrictions` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigVariables` (`id` INTEGER NOT NULL, `CSGiftCardDiscountAmount` TEXT, `CSGiftCardDiscountCode` TEXT, `CSTransactionFee` TEXT, `PromoContent` TEXT, `PromoContentAdditional` TEXT, `PromoSubtitle` TEXT, `PromoTitle` TEXT, `buttonTitle` TEXT, `buttonURL` TEXT, `buttonUrlAndroid` TEXT, `individual_card_price` TEXT, `minimumVersionForUpdate` TEXT, `minimumVersionForUpdate_Android` TEXT, `minimum_individual_card_purchase` TEXT, `shouldShowNewPurchaseOptions` TEXT, `should_force_update` TEXT, `subscriptionLabels` TEXT, `subscriptionViewTitle` TEXT, `subscription_default_period` TEXT, `superSubscriptionDaysGiven` TEXT, `survey_condition` TEXT, `should_block_app` TEXT, `block_app_subtitle` TEXT, `block_app_title` TEXT, `PostScreenMainPromoImageURL` TEXT, `postCardAdButtonURL` TEXT, `contactsOnboardScreenCopy` TEXT, `should_show_gift_card_view` TEXT, PRIMARY KEY(`id`))");
        // room_master_table lives in the same file as the data tables but is not part of the
        // entity schema, so it is left out of validation, the invalidation tracker and
        // clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Uses a fixed row id together with INSERT OR REPLACE, so the table always holds a single
        // row and rerunning this statement overwrites the hash instead of adding a second row; the
        // hash literal must match the first hash passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '67ff729006deec578e68f25ae462346c')");
      }

      // Used when Room rebuilds the schema destructively; all rows are lost, and afterwards
      // createAllTables runs again on the emptied file.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The drop order does not matter here because the validation expects no foreign keys
        // between these tables.
        _db.execSQL("DROP TABLE IF EXISTS `Card`");
        _db.execSQL("DROP TABLE IF EXISTS `Category`");
        _db.execSQL("DROP TABLE IF EXISTS `Setting`");
        _db.execSQL("DROP TABLE IF EXISTS `CacheData`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `ConfigVariables`");
        // mCallbacks is null when no callbacks were registered on the builder, so the null check
        // avoids an exception; an indexed loop visits each callback in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Each callback learns that the data was discarded only after all six tables are gone,
            // so it sees an empty schema.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a fresh file; it creates nothing itself and only forwards
      // the event to each registered callback in order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, whether the file was just created, migrated or already current.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored before the tracker is set up and before callbacks run, so
        // anything they trigger through the database object already has a connection to use.
        mDatabase = _db;
        // Prepares change tracking on this connection; it must happen on open because the tracking
        // state is tied to the connection rather than stored with the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before any migration step; full-text search sync triggers are dropped so that
      // migration statements do not trip over them, and none of the six tables here is a full-text
      // table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the live schema against the expected one, table by table, and stops at the first
      // mismatch; RoomOpenHelper treats a false result as a failed open or migration and uses the
      // message to describe it.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map is sized for the 69 columns put below; each Column takes its name, type
        // affinity, a not-null flag, its position in the primary key (0 meaning not part of the
        // key), a default value and its origin.
        final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(69);
        // id is the only key column, so it has not-null set and key position 1; in a composite key
        // the second column would carry position 2.
        _columnsCard.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // A nullable column with key position 0; nearly every column below follows this pattern,
        // which mirrors the single NOT NULL in the CREATE statement.
        _columnsCard.put("sender_id", new TableInfo.Column("sender_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("receiver_id", new TableInfo.Column("receiver_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_text", new TableInfo.Column("cover_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_text_color", new TableInfo.Column("cover_text_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_text_font", new TableInfo.Column("cover_text_font", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_text_position_x", new TableInfo.Column("cover_text_position_x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_text_position_y", new TableInfo.Column("cover_text_position_y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_text_scale", new TableInfo.Column("cover_text_scale", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_text_width", new TableInfo.Column("cover_text_width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_thumbnail", new TableInfo.Column("cover_thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_visual_height", new TableInfo.Column("cover_visual_height", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_visual_width", new TableInfo.Column("cover_visual_width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_visual_position_x", new TableInfo.Column("cover_visual_position_x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_visual_position_y", new TableInfo.Column("cover_visual_position_y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_visual_scale", new TableInfo.Column("cover_visual_scale", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_visual_source", new TableInfo.Column("cover_visual_source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_visual_type", new TableInfo.Column("cover_visual_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cover_visual_url", new TableInfo.Column("cover_visual_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("audio_source", new TableInfo.Column("audio_source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("audio_url", new TableInfo.Column("audio_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("audio_name", new TableInfo.Column("audio_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("receiver_name", new TableInfo.Column("receiver_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("receiver_name_from_contacts", new TableInfo.Column("receiver_name_from_contacts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("receiver_phone", new TableInfo.Column("receiver_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("actual_sent_time", new TableInfo.Column("actual_sent_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("sender_name", new TableInfo.Column("sender_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("sender_phone", new TableInfo.Column("sender_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("custom_sender_name", new TableInfo.Column("custom_sender_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("gift_card_amount", new TableInfo.Column("gift_card_amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("gift_card_name", new TableInfo.Column("gift_card_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("gift_card_shortlink", new TableInfo.Column("gift_card_shortlink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("gift_card_transaction_id", new TableInfo.Column("gift_card_transaction_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("gift_card_visual_url", new TableInfo.Column("gift_card_visual_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("is_invite", new TableInfo.Column("is_invite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("is_message_text_image", new TableInfo.Column("is_message_text_image", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_text", new TableInfo.Column("message_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_text_color", new TableInfo.Column("message_text_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_text_font", new TableInfo.Column("message_text_font", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_text_font_size", new TableInfo.Column("message_text_font_size", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_visual_height", new TableInfo.Column("message_visual_height", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_visual_position_x", new TableInfo.Column("message_visual_position_x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_visual_position_y", new TableInfo.Column("message_visual_position_y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_visual_scale", new TableInfo.Column("message_visual_scale", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_visual_type", new TableInfo.Column("message_visual_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_visual_url", new TableInfo.Column("message_visual_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_visual_width", new TableInfo.Column("message_visual_width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("message_voice_url", new TableInfo.Column("message_voice_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("receiver_names_from_contacts", new TableInfo.Column("receiver_names_from_contacts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("recipients", new TableInfo.Column("recipients", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("scheduled_for", new TableInfo.Column("scheduled_for", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("suggested_galvetro_id", new TableInfo.Column("suggested_galvetro_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("time_to_create_card", new TableInfo.Column("time_to_create_card", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("video_muted", new TableInfo.Column("video_muted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("web_url", new TableInfo.Column("web_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("should_cover_visual_loop", new TableInfo.Column("should_cover_visual_loop", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("should_message_visual_loop", new TableInfo.Column("should_message_visual_loop", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("galvetro_uuid", new TableInfo.Column("galvetro_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("category_slug", new TableInfo.Column("category_slug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("category_id", new TableInfo.Column("category_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cardType", new TableInfo.Column("cardType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("downloadOrder", new TableInfo.Column("downloadOrder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("selectedGiftCard", new TableInfo.Column("selectedGiftCard", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("selectedGiftCardAmount", new TableInfo.Column("selectedGiftCardAmount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("coverPage", new TableInfo.Column("coverPage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("messagePage", new TableInfo.Column("messagePage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets state that Card has no foreign keys and no indices; adding an index to the
        // entity without adding it here, and to the CREATE SQL, makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(0);
        // Combines name, columns, foreign keys and indices into the expected description that is
        // compared as a whole.
        final TableInfo _infoCard = new TableInfo("Card", _columnsCard, _foreignKeysCard, _indicesCard);
        // Reads the live table's columns, keys and indices from the open database so they can be
        // compared with the expected description.
        final TableInfo _existingCard = TableInfo.read(_db, "Card");
        // Equality covers every column's type, nullability and key position, so a single differing
        // column, such as a REAL stored as TEXT, fails the check.
        if (! _infoCard.equals(_existingCard)) {
          // Returns at once, leaving the later tables unchecked; the message prints the expected
          // and the found descriptions so the mismatch can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "Card(galvetro.cardsnacks.model.Card).\n"
                  + " Expected:\n" + _infoCard + "\n"
                  + " Found:\n" + _existingCard);
        }
        // Category is keyed by its text slug rather than a number, so the slug column is the one
        // not-null column and sits at key position 1.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(5);
        _columnsCategory.put("category_slug", new TableInfo.Column("category_slug", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("parent_category_names", new TableInfo.Column("parent_category_names", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        // Same read-and-compare step as for Card; a Category table missing from the file would
        // also fail this check.
        final TableInfo _existingCategory = TableInfo.read(_db, "Category");
        if (! _infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "Category(galvetro.cardsnacks.model.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Both Setting columns are marked not-null, the id as key position 1 and value as a
        // non-key column, matching the NOT NULL on both in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<String, TableInfo.Column>(2);
        _columnsSetting.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetting = new TableInfo("Setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
        // Reads the live Setting table for comparison with the expected two-column shape.
        final TableInfo _existingSetting = TableInfo.read(_db, "Setting");
        if (! _infoSetting.equals(_existingSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "Setting(galvetro.cardsnacks.room.Setting).\n"
                  + " Expected:\n" + _infoSetting + "\n"
                  + " Found:\n" + _existingSetting);
        }
        // CacheData holds a name key and an INTEGER time, both not-null, so a row cannot be stored
        // without a time value.
        final HashMap<String, TableInfo.Column> _columnsCacheData = new HashMap<String, TableInfo.Column>(2);
        _columnsCacheData.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheData.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheData = new TableInfo("CacheData", _columnsCacheData, _foreignKeysCacheData, _indicesCacheData);
        // Reads the live CacheData table for comparison with the expected shape.
        final TableInfo _existingCacheData = TableInfo.read(_db, "CacheData");
        if (! _infoCacheData.equals(_existingCacheData)) {
          return new RoomOpenHelper.ValidationResult(false, "CacheData(galvetro.cardsnacks.model.CacheData).\n"
                  + " Expected:\n" + _infoCacheData + "\n"
                  + " Found:\n" + _existingCacheData);
        }
        // User has 19 columns; the not-null flags here must mirror the NOT NULL markings in the
        // User CREATE statement exactly, including the two TEXT card-count columns.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(19);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("session_token", new TableInfo.Column("session_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("number_of_cards_allowed_per_cycle", new TableInfo.Column("number_of_cards_allowed_per_cycle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("number_of_cards_remaining_for_current_cycle", new TableInfo.Column("number_of_cards_remaining_for_current_cycle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("number_of_cards_sent_in_current_cycle", new TableInfo.Column("number_of_cards_sent_in_current_cycle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("number_of_paid_cards_available", new TableInfo.Column("number_of_paid_cards_available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("push_enabled", new TableInfo.Column("push_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("user_cohort", new TableInfo.Column("user_cohort", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("is_subscribed", new TableInfo.Column("is_subscribed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("cards_allowed_offset", new TableInfo.Column("cards_allowed_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("is_super_subscribed", new TableInfo.Column("is_super_subscribed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("super_subscription_expires_at", new TableInfo.Column("super_subscription_expires_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("restrictions", new TableInfo.Column("restrictions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the live User table for comparison; a difference in any single not-null flag fails
        // the whole table.
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "User(galvetro.cardsnacks.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // ConfigVariables has 29 columns; apart from the integer id key every value is nullable
        // TEXT, even those holding amounts, URLs or flags.
        final HashMap<String, TableInfo.Column> _columnsConfigVariables = new HashMap<String, TableInfo.Column>(29);
        _columnsConfigVariables.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("CSGiftCardDiscountAmount", new TableInfo.Column("CSGiftCardDiscountAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("CSGiftCardDiscountCode", new TableInfo.Column("CSGiftCardDiscountCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("CSTransactionFee", new TableInfo.Column("CSTransactionFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("PromoContent", new TableInfo.Column("PromoContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("PromoContentAdditional", new TableInfo.Column("PromoContentAdditional", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("PromoSubtitle", new TableInfo.Column("PromoSubtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("PromoTitle", new TableInfo.Column("PromoTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("buttonTitle", new TableInfo.Column("buttonTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("buttonURL", new TableInfo.Column("buttonURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("buttonUrlAndroid", new TableInfo.Column("buttonUrlAndroid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("individual_card_price", new TableInfo.Column("individual_card_price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("minimumVersionForUpdate", new TableInfo.Column("minimumVersionForUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("minimumVersionForUpdate_Android", new TableInfo.Column("minimumVersionForUpdate_Android", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("minimum_individual_card_purchase", new TableInfo.Column("minimum_individual_card_purchase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("shouldShowNewPurchaseOptions", new TableInfo.Column("shouldShowNewPurchaseOptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("should_force_update", new TableInfo.Column("should_force_update", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("subscriptionLabels", new TableInfo.Column("subscriptionLabels", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("subscriptionViewTitle", new TableInfo.Column("subscriptionViewTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("subscription_default_period", new TableInfo.Column("subscription_default_period", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("superSubscriptionDaysGiven", new TableInfo.Column("superSubscriptionDaysGiven", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("survey_condition", new TableInfo.Column("survey_condition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("should_block_app", new TableInfo.Column("should_block_app", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("block_app_subtitle", new TableInfo.Column("block_app_subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("block_app_title", new TableInfo.Column("block_app_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("PostScreenMainPromoImageURL", new TableInfo.Column("PostScreenMainPromoImageURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("postCardAdButtonURL", new TableInfo.Column("postCardAdButtonURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("contactsOnboardScreenCopy", new TableInfo.Column("contactsOnboardScreenCopy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigVariables.put("should_show_gift_card_view", new TableInfo.Column("should_show_gift_card_view", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigVariables = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigVariables = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigVariables = new TableInfo("ConfigVariables", _columnsConfigVariables, _foreignKeysConfigVariables, _indicesConfigVariables);
        // Reads the live ConfigVariables table for comparison with the expected 29 columns.
        final TableInfo _existingConfigVariables = TableInfo.read(_db, "ConfigVariables");
        if (! _infoConfigVariables.equals(_existingConfigVariables)) {
          return new RoomOpenHelper.ValidationResult(false, "ConfigVariables(galvetro.cardsnacks.model.ConfigVariables).\n"
                  + " Expected:\n" + _infoConfigVariables + "\n"
                  + " Found:\n" + _existingConfigVariables);
        }
        // Reached only after all six tables matched, so a true result means the whole schema
        // agrees with the expected one.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Left empty, so nothing runs after a migration step finishes.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "67ff729006deec578e68f25ae462346c", "7ba9363c3c8d946cd5186a982acac62a");
    // The file name comes from the configuration; in the SQLite open helper a null name gives an
    // in-memory database, and the callback is the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied through the configuration decides which SQLite helper implementation is
    // created and returned.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that tells observers when rows in the listed tables change.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table uses full-text shadow tables and no views are declared.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A table left out of this list would not notify observers when its rows change, so it must
    // match the tables created in createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Card","Category","Setting","CacheData","User","ConfigVariables");
  }

  /**
   * Empties all six tables while keeping the schema and room_master_table, so the identity hash
   * survives and the next open needs no rebuild.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread unless the database was set up to allow main-thread
    // queries, because the deletes and VACUUM can take a while.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so either every table is emptied or, if a statement
      // throws, none of them is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Card`");
      _db.execSQL("DELETE FROM `Category`");
      _db.execSQL("DELETE FROM `Setting`");
      _db.execSQL("DELETE FROM `CacheData`");
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `ConfigVariables`");
      // Marks the transaction to commit; if an earlier delete threw, this line is skipped and
      // endTransaction rolls the work back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete failed, so the transaction is always closed before the cleanup
      // that follows.
      super.endTransaction();
      // A full checkpoint copies the write-ahead log back into the main file so that the following
      // VACUUM can shrink it; the returned cursor is closed right away because its rows are not
      // needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller had already
      // opened an outer one and this method's transaction was nested in it.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the same settings DAO on every call, built on first use and bound to this database
   * instance.
   */
  @Override
  public SettingsDao getSettingsDao() {
    // Fast path without locking once the field is set; this relies on the field being volatile.
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      // Locks on the database object so that threads racing on the first call build only one
      // instance.
      synchronized(this) {
        // Checked again under the lock because another thread may have built the DAO between the
        // first check and getting the lock.
        if(_settingsDao == null) {
          _settingsDao = new SettingsDao_Impl(this);
        }
        return _settingsDao;
      }
    }
  }

  /**
   * Same lazy, single-instance pattern as getSettingsDao, applied to the main DAO.
   */
  @Override
  public MainDao getMainDao() {
    if (_mainDao != null) {
      return _mainDao;
    } else {
      synchronized(this) {
        // The second null check under the lock keeps two racing callers from each building their
        // own main DAO.
        if(_mainDao == null) {
          _mainDao = new MainDao_Impl(this);
        }
        return _mainDao;
      }
    }
  }

  /**
   * Same lazy, single-instance pattern as the other getters, applied to the cache DAO.
   */
  @Override
  public CacheDao getCacheDao() {
    if (_cacheDao != null) {
      return _cacheDao;
    } else {
      synchronized(this) {
        // The second null check under the lock makes sure only one cache DAO is ever built for
        // this database.
        if(_cacheDao == null) {
          _cacheDao = new CacheDao_Impl(this);
        }
        return _cacheDao;
      }
    }
  }
}
