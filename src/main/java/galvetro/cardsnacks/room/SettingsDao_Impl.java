/*
 * Stores and reads string key/value Setting rows and ConfigVariables rows in a Room database.
 * Writes use two insertion adapters and one shared delete statement. All three are built once in
 * the constructor, and each write runs inside a begin, mark-successful, end transaction on the
 * shared RoomDatabase. Synchronous reads bind the id, query through DBUtil, map columns by name
 * into new model objects, then close the cursor and release the pooled query in finally. The two
 * LiveData readers keep their query object alive across reruns, which the invalidation tracker
 * triggers when the setting or configvariables table changes.
 */
package galvetro.cardsnacks.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galvetro.cardsnacks.model.ConfigVariables;

/**
 * Concrete SettingsDao. Each public method here overrides an abstract one, and all of them share
 * the one RoomDatabase passed to the constructor.
 */
public final class SettingsDao_Impl extends SettingsDao {
  /**
   * Single database handle used by every method for transactions, queries and the invalidation
   * tracker behind the LiveData readers.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO. Room calls createQuery to compile the insert, and calls bind once per
   * entity to fill its placeholders before executing it.
   */
  private final EntityInsertionAdapter<Setting> __insertionAdapterOfSetting;

  private final EntityInsertionAdapter<ConfigVariables> __insertionAdapterOfConfigVariables;

  /**
   * One reusable compiled delete. Callers must acquire it before binding and release it afterwards
   * so that later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE first removes any existing row that conflicts on a unique or primary
        // key constraint, then inserts. Placeholder 1 takes the id and placeholder 2 takes the
        // value, matching the bind method below.
        return "INSERT OR REPLACE INTO `Setting` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // bindString rejects a null String, so each nullable field takes the bindNull branch and
        // is stored as SQL NULL instead.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__insertionAdapterOfConfigVariables = new EntityInsertionAdapter<ConfigVariables>(__db) {
      @Override
      public String createQuery() {
        // The column list has 29 names and there are 29 placeholders. A column's position in this
        // list is its bind index below; for example, should_show_gift_card_view is 29th and is
        // bound at index 29. Adding a column means changing this list, the placeholders, the bind
        // method and both column-reading methods together.
        return "INSERT OR REPLACE INTO `ConfigVariables` (`id`,`CSGiftCardDiscountAmount`,`CSGiftCardDiscountCode`,`CSTransactionFee`,`PromoContent`,`PromoContentAdditional`,`PromoSubtitle`,`PromoTitle`,`buttonTitle`,`buttonURL`,`buttonUrlAndroid`,`individual_card_price`,`minimumVersionForUpdate`,`minimumVersionForUpdate_Android`,`minimum_individual_card_purchase`,`shouldShowNewPurchaseOptions`,`should_force_update`,`subscriptionLabels`,`subscriptionViewTitle`,`subscription_default_period`,`superSubscriptionDaysGiven`,`survey_condition`,`should_block_app`,`block_app_subtitle`,`block_app_title`,`PostScreenMainPromoImageURL`,`postCardAdButtonURL`,`contactsOnboardScreenCopy`,`should_show_gift_card_view`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigVariables value) {
        // The id is bound unconditionally with bindLong and has no NULL branch, unlike every other
        // column here.
        stmt.bindLong(1, value.getId());
        if (value.getCSGiftCardDiscountAmount() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCSGiftCardDiscountAmount());
        }
        if (value.getCSGiftCardDiscountCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCSGiftCardDiscountCode());
        }
        if (value.getCSTransactionFee() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCSTransactionFee());
        }
        if (value.getPromoContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPromoContent());
        }
        if (value.getPromoContentAdditional() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPromoContentAdditional());
        }
        if (value.getPromoSubtitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPromoSubtitle());
        }
        if (value.getPromoTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPromoTitle());
        }
        if (value.getButtonTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getButtonTitle());
        }
        if (value.getButtonURL() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getButtonURL());
        }
        // The getter result is read once into a local, and that local is both null-checked and
        // bound. The effect is the same as the inline form used for the other columns.
        final String _tmp;
        _tmp = value.getButtonUrlAndroid();
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        if (value.getIndividual_card_price() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getIndividual_card_price());
        }
        if (value.getMinimumVersionForUpdate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMinimumVersionForUpdate());
        }
        final String _tmp_1;
        _tmp_1 = value.getMinimumVersionForUpdate_Android();
        if (_tmp_1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_1);
        }
        if (value.getMinimum_individual_card_purchase() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMinimum_individual_card_purchase());
        }
        final String _tmp_2;
        _tmp_2 = value.getShouldShowNewPurchaseOptions();
        if (_tmp_2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_2);
        }
        if (value.getShould_force_update() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getShould_force_update());
        }
        if (value.getSubscriptionLabels() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSubscriptionLabels());
        }
        if (value.getSubscriptionViewTitle() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSubscriptionViewTitle());
        }
        final String _tmp_3;
        _tmp_3 = value.getSubscription_default_period();
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = value.getSuperSubscriptionDaysGiven();
        if (_tmp_4 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_4);
        }
        if (value.getSurvey_condition() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSurvey_condition());
        }
        final String _tmp_5;
        _tmp_5 = value.getShould_block_app();
        if (_tmp_5 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_5);
        }
        if (value.getBlock_app_subtitle() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getBlock_app_subtitle());
        }
        if (value.getBlock_app_title() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getBlock_app_title());
        }
        if (value.getPostScreenMainPromoImageURL() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPostScreenMainPromoImageURL());
        }
        if (value.getPostCardAdButtonURL() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getPostCardAdButtonURL());
        }
        if (value.getContactsOnboardScreenCopy() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getContactsOnboardScreenCopy());
        }
        final String _tmp_6;
        _tmp_6 = value.getShould_show_gift_card_view();
        if (_tmp_6 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_6);
        }
      }
    };
    // Deletes from the table that setSetting writes to. SQLite treats table names
    // case-insensitively, so `setting` here and `Setting` in the insert name the same table.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from setting where id=?";
        return _query;
      }
    };
  }

  /**
   * Upserts one Setting row inside its own transaction.
   */
  @Override
  public void setSetting(Setting setting) {
    // Throws if the calling thread is inside a suspending Room transaction, before any database
    // work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled insert, binds this Setting's id and value, and executes
      // it.
      __insertionAdapterOfSetting.insert(setting);
      // Reached only if the insert did not throw. endTransaction then commits; without this mark
      // it rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Upserts one ConfigVariables row with the same transaction pattern as setSetting. A row whose
   * key matches an existing one replaces it rather than adding a second row.
   */
  @Override
  public void saveConfigVariables(ConfigVariables configVariables) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigVariables.insert(configVariables);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the setting row whose id equals the argument. A null id binds NULL, and `id = NULL` is
   * never true in SQL, so that call deletes nothing.
   */
  @Override
  public void clear(String id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins. The finally block
    // releases it whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is ignored, so deleting an id that has no row is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement stays reserved until the transaction
      // has finished.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Returns the first setting row with this id as a new Setting, or null when there is none.
   */
  @Override
  public Setting getSetting(String id) {
    final String _sql = "select * from setting where id=?";
    // Takes a pooled query object sized for one bind argument. It must be released after the
    // cursor is done with it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument uses the cursor as returned instead of copying it, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name from the select-* result. A missing column throws
      // here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final Setting _result;
      // moveToFirst returns false on an empty result. For example, getSetting for an id that has
      // no row goes to the else branch and returns null; a null id behaves the same way because
      // `id = NULL` never matches.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result = new Setting(_tmpId,_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query object goes back to the pool, on both normal
      // return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Observable form of a single setting's value. Only the value column is selected, so the result
   * is a bare String.
   */
  @Override
  public LiveData<String> getSettingValueAsync(String id) {
    // Only one column is selected, so the callable reads it at index 0 without a name lookup.
    final String _sql = "select value from setting where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Registers the query against the setting table with no transaction wrapper. Room runs the
    // callable while the LiveData is observed and runs it again whenever a write, such as
    // setSetting or clear, invalidates that table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"setting"}, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            // Returns null both when no row matches and when the stored value is NULL, so
            // observers cannot tell those two cases apart.
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The same bound query object is reused on every rerun of call, so it cannot be released
      // there. It is returned to the pool only when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads one ConfigVariables row on the calling thread, or returns null if the table is empty.
   */
  @Override
  public ConfigVariables getConfigVariablesSync() {
    // LIMIT 1 with no ORDER BY: if several rows exist, the row returned is whichever one SQLite
    // yields first.
    final String _sql = "select * from configvariables limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 29 column positions are resolved by name once, before the cursor moves. Selecting by
      // name keeps the mapping independent of the table's physical column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCSGiftCardDiscountAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "CSGiftCardDiscountAmount");
      final int _cursorIndexOfCSGiftCardDiscountCode = CursorUtil.getColumnIndexOrThrow(_cursor, "CSGiftCardDiscountCode");
      final int _cursorIndexOfCSTransactionFee = CursorUtil.getColumnIndexOrThrow(_cursor, "CSTransactionFee");
      final int _cursorIndexOfPromoContent = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoContent");
      final int _cursorIndexOfPromoContentAdditional = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoContentAdditional");
      final int _cursorIndexOfPromoSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoSubtitle");
      final int _cursorIndexOfPromoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoTitle");
      final int _cursorIndexOfButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonTitle");
      final int _cursorIndexOfButtonURL = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonURL");
      final int _cursorIndexOfButtonUrlAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonUrlAndroid");
      final int _cursorIndexOfIndividualCardPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "individual_card_price");
      final int _cursorIndexOfMinimumVersionForUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumVersionForUpdate");
      final int _cursorIndexOfMinimumVersionForUpdateAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumVersionForUpdate_Android");
      final int _cursorIndexOfMinimumIndividualCardPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_individual_card_purchase");
      final int _cursorIndexOfShouldShowNewPurchaseOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldShowNewPurchaseOptions");
      final int _cursorIndexOfShouldForceUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "should_force_update");
      final int _cursorIndexOfSubscriptionLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionLabels");
      final int _cursorIndexOfSubscriptionViewTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionViewTitle");
      final int _cursorIndexOfSubscriptionDefaultPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_default_period");
      final int _cursorIndexOfSuperSubscriptionDaysGiven = CursorUtil.getColumnIndexOrThrow(_cursor, "superSubscriptionDaysGiven");
      final int _cursorIndexOfSurveyCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_condition");
      final int _cursorIndexOfShouldBlockApp = CursorUtil.getColumnIndexOrThrow(_cursor, "should_block_app");
      final int _cursorIndexOfBlockAppSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "block_app_subtitle");
      final int _cursorIndexOfBlockAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "block_app_title");
      final int _cursorIndexOfPostScreenMainPromoImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "PostScreenMainPromoImageURL");
      final int _cursorIndexOfPostCardAdButtonURL = CursorUtil.getColumnIndexOrThrow(_cursor, "postCardAdButtonURL");
      final int _cursorIndexOfContactsOnboardScreenCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "contactsOnboardScreenCopy");
      final int _cursorIndexOfShouldShowGiftCardView = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_gift_card_view");
      final ConfigVariables _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        // The id is read with getInt, while every other column is read with getString.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCSGiftCardDiscountAmount;
        _tmpCSGiftCardDiscountAmount = _cursor.getString(_cursorIndexOfCSGiftCardDiscountAmount);
        final String _tmpCSGiftCardDiscountCode;
        _tmpCSGiftCardDiscountCode = _cursor.getString(_cursorIndexOfCSGiftCardDiscountCode);
        final String _tmpCSTransactionFee;
        _tmpCSTransactionFee = _cursor.getString(_cursorIndexOfCSTransactionFee);
        final String _tmpPromoContent;
        _tmpPromoContent = _cursor.getString(_cursorIndexOfPromoContent);
        final String _tmpPromoContentAdditional;
        _tmpPromoContentAdditional = _cursor.getString(_cursorIndexOfPromoContentAdditional);
        final String _tmpPromoSubtitle;
        _tmpPromoSubtitle = _cursor.getString(_cursorIndexOfPromoSubtitle);
        final String _tmpPromoTitle;
        _tmpPromoTitle = _cursor.getString(_cursorIndexOfPromoTitle);
        final String _tmpButtonTitle;
        _tmpButtonTitle = _cursor.getString(_cursorIndexOfButtonTitle);
        final String _tmpButtonURL;
        _tmpButtonURL = _cursor.getString(_cursorIndexOfButtonURL);
        final String _tmpButtonUrlAndroid;
        _tmpButtonUrlAndroid = _cursor.getString(_cursorIndexOfButtonUrlAndroid);
        final String _tmpIndividual_card_price;
        _tmpIndividual_card_price = _cursor.getString(_cursorIndexOfIndividualCardPrice);
        final String _tmpMinimumVersionForUpdate;
        _tmpMinimumVersionForUpdate = _cursor.getString(_cursorIndexOfMinimumVersionForUpdate);
        final String _tmpMinimumVersionForUpdate_Android;
        _tmpMinimumVersionForUpdate_Android = _cursor.getString(_cursorIndexOfMinimumVersionForUpdateAndroid);
        final String _tmpMinimum_individual_card_purchase;
        _tmpMinimum_individual_card_purchase = _cursor.getString(_cursorIndexOfMinimumIndividualCardPurchase);
        final String _tmpShouldShowNewPurchaseOptions;
        _tmpShouldShowNewPurchaseOptions = _cursor.getString(_cursorIndexOfShouldShowNewPurchaseOptions);
        final String _tmpShould_force_update;
        _tmpShould_force_update = _cursor.getString(_cursorIndexOfShouldForceUpdate);
        final String _tmpSubscriptionLabels;
        _tmpSubscriptionLabels = _cursor.getString(_cursorIndexOfSubscriptionLabels);
        final String _tmpSubscriptionViewTitle;
        _tmpSubscriptionViewTitle = _cursor.getString(_cursorIndexOfSubscriptionViewTitle);
        final String _tmpSubscription_default_period;
        _tmpSubscription_default_period = _cursor.getString(_cursorIndexOfSubscriptionDefaultPeriod);
        final String _tmpSuperSubscriptionDaysGiven;
        _tmpSuperSubscriptionDaysGiven = _cursor.getString(_cursorIndexOfSuperSubscriptionDaysGiven);
        final String _tmpSurvey_condition;
        _tmpSurvey_condition = _cursor.getString(_cursorIndexOfSurveyCondition);
        final String _tmpShould_block_app;
        _tmpShould_block_app = _cursor.getString(_cursorIndexOfShouldBlockApp);
        final String _tmpBlock_app_subtitle;
        _tmpBlock_app_subtitle = _cursor.getString(_cursorIndexOfBlockAppSubtitle);
        final String _tmpBlock_app_title;
        _tmpBlock_app_title = _cursor.getString(_cursorIndexOfBlockAppTitle);
        final String _tmpPostScreenMainPromoImageURL;
        _tmpPostScreenMainPromoImageURL = _cursor.getString(_cursorIndexOfPostScreenMainPromoImageURL);
        final String _tmpPostCardAdButtonURL;
        _tmpPostCardAdButtonURL = _cursor.getString(_cursorIndexOfPostCardAdButtonURL);
        final String _tmpContactsOnboardScreenCopy;
        _tmpContactsOnboardScreenCopy = _cursor.getString(_cursorIndexOfContactsOnboardScreenCopy);
        final String _tmpShould_show_gift_card_view;
        _tmpShould_show_gift_card_view = _cursor.getString(_cursorIndexOfShouldShowGiftCardView);
        // Arguments are positional and must follow the ConfigVariables constructor's parameter
        // order. Swapping two adjacent String arguments would compile but put each value in the
        // wrong field.
        _result = new ConfigVariables(_tmpId,_tmpCSGiftCardDiscountAmount,_tmpCSGiftCardDiscountCode,_tmpCSTransactionFee,_tmpPromoContent,_tmpPromoContentAdditional,_tmpPromoSubtitle,_tmpPromoTitle,_tmpButtonTitle,_tmpButtonURL,_tmpButtonUrlAndroid,_tmpIndividual_card_price,_tmpMinimumVersionForUpdate,_tmpMinimumVersionForUpdate_Android,_tmpMinimum_individual_card_purchase,_tmpShouldShowNewPurchaseOptions,_tmpShould_force_update,_tmpSubscriptionLabels,_tmpSubscriptionViewTitle,_tmpSubscription_default_period,_tmpSuperSubscriptionDaysGiven,_tmpSurvey_condition,_tmpShould_block_app,_tmpBlock_app_subtitle,_tmpBlock_app_title,_tmpPostScreenMainPromoImageURL,_tmpPostCardAdButtonURL,_tmpContactsOnboardScreenCopy,_tmpShould_show_gift_card_view);
      } else {
        // An empty configvariables table yields null rather than a default object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of getConfigVariablesSync, with the same query and the same column mapping.
   */
  @Override
  public LiveData<ConfigVariables> getConfigVariablesAsync() {
    final String _sql = "select * from configvariables limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Tracks the configvariables table, so each saveConfigVariables write causes the row to be
    // re-read and delivered again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"configvariables"}, false, new Callable<ConfigVariables>() {
      @Override
      public ConfigVariables call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCSGiftCardDiscountAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "CSGiftCardDiscountAmount");
          final int _cursorIndexOfCSGiftCardDiscountCode = CursorUtil.getColumnIndexOrThrow(_cursor, "CSGiftCardDiscountCode");
          final int _cursorIndexOfCSTransactionFee = CursorUtil.getColumnIndexOrThrow(_cursor, "CSTransactionFee");
          final int _cursorIndexOfPromoContent = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoContent");
          final int _cursorIndexOfPromoContentAdditional = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoContentAdditional");
          final int _cursorIndexOfPromoSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoSubtitle");
          final int _cursorIndexOfPromoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoTitle");
          final int _cursorIndexOfButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonTitle");
          final int _cursorIndexOfButtonURL = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonURL");
          final int _cursorIndexOfButtonUrlAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonUrlAndroid");
          final int _cursorIndexOfIndividualCardPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "individual_card_price");
          final int _cursorIndexOfMinimumVersionForUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumVersionForUpdate");
          final int _cursorIndexOfMinimumVersionForUpdateAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumVersionForUpdate_Android");
          final int _cursorIndexOfMinimumIndividualCardPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_individual_card_purchase");
          final int _cursorIndexOfShouldShowNewPurchaseOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldShowNewPurchaseOptions");
          final int _cursorIndexOfShouldForceUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "should_force_update");
          final int _cursorIndexOfSubscriptionLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionLabels");
          final int _cursorIndexOfSubscriptionViewTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionViewTitle");
          final int _cursorIndexOfSubscriptionDefaultPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_default_period");
          final int _cursorIndexOfSuperSubscriptionDaysGiven = CursorUtil.getColumnIndexOrThrow(_cursor, "superSubscriptionDaysGiven");
          final int _cursorIndexOfSurveyCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_condition");
          final int _cursorIndexOfShouldBlockApp = CursorUtil.getColumnIndexOrThrow(_cursor, "should_block_app");
          final int _cursorIndexOfBlockAppSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "block_app_subtitle");
          final int _cursorIndexOfBlockAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "block_app_title");
          final int _cursorIndexOfPostScreenMainPromoImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "PostScreenMainPromoImageURL");
          final int _cursorIndexOfPostCardAdButtonURL = CursorUtil.getColumnIndexOrThrow(_cursor, "postCardAdButtonURL");
          final int _cursorIndexOfContactsOnboardScreenCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "contactsOnboardScreenCopy");
          final int _cursorIndexOfShouldShowGiftCardView = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_gift_card_view");
          final ConfigVariables _result;
          // Maps the row exactly as getConfigVariablesSync does, and likewise delivers null when
          // the table has no rows.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCSGiftCardDiscountAmount;
            _tmpCSGiftCardDiscountAmount = _cursor.getString(_cursorIndexOfCSGiftCardDiscountAmount);
            final String _tmpCSGiftCardDiscountCode;
            _tmpCSGiftCardDiscountCode = _cursor.getString(_cursorIndexOfCSGiftCardDiscountCode);
            final String _tmpCSTransactionFee;
            _tmpCSTransactionFee = _cursor.getString(_cursorIndexOfCSTransactionFee);
            final String _tmpPromoContent;
            _tmpPromoContent = _cursor.getString(_cursorIndexOfPromoContent);
            final String _tmpPromoContentAdditional;
            _tmpPromoContentAdditional = _cursor.getString(_cursorIndexOfPromoContentAdditional);
            final String _tmpPromoSubtitle;
            _tmpPromoSubtitle = _cursor.getString(_cursorIndexOfPromoSubtitle);
            final String _tmpPromoTitle;
            _tmpPromoTitle = _cursor.getString(_cursorIndexOfPromoTitle);
            final String _tmpButtonTitle;
            _tmpButtonTitle = _cursor.getString(_cursorIndexOfButtonTitle);
            final String _tmpButtonURL;
            _tmpButtonURL = _cursor.getString(_cursorIndexOfButtonURL);
            final String _tmpButtonUrlAndroid;
            _tmpButtonUrlAndroid = _cursor.getString(_cursorIndexOfButtonUrlAndroid);
            final String _tmpIndividual_card_price;
            _tmpIndividual_card_price = _cursor.getString(_cursorIndexOfIndividualCardPrice);
            final String _tmpMinimumVersionForUpdate;
            _tmpMinimumVersionForUpdate = _cursor.getString(_cursorIndexOfMinimumVersionForUpdate);
            final String _tmpMinimumVersionForUpdate_Android;
            _tmpMinimumVersionForUpdate_Android = _cursor.getString(_cursorIndexOfMinimumVersionForUpdateAndroid);
            final String _tmpMinimum_individual_card_purchase;
            _tmpMinimum_individual_card_purchase = _cursor.getString(_cursorIndexOfMinimumIndividualCardPurchase);
            final String _tmpShouldShowNewPurchaseOptions;
            _tmpShouldShowNewPurchaseOptions = _cursor.getString(_cursorIndexOfShouldShowNewPurchaseOptions);
            final String _tmpShould_force_update;
            _tmpShould_force_update = _cursor.getString(_cursorIndexOfShouldForceUpdate);
            final String _tmpSubscriptionLabels;
            _tmpSubscriptionLabels = _cursor.getString(_cursorIndexOfSubscriptionLabels);
            final String _tmpSubscriptionViewTitle;
            _tmpSubscriptionViewTitle = _cursor.getString(_cursorIndexOfSubscriptionViewTitle);
            final String _tmpSubscription_default_period;
            _tmpSubscription_default_period = _cursor.getString(_cursorIndexOfSubscriptionDefaultPeriod);
            final String _tmpSuperSubscriptionDaysGiven;
            _tmpSuperSubscriptionDaysGiven = _cursor.getString(_cursorIndexOfSuperSubscriptionDaysGiven);
            final String _tmpSurvey_condition;
            _tmpSurvey_condition = _cursor.getString(_cursorIndexOfSurveyCondition);
            final String _tmpShould_block_app;
            _tmpShould_block_app = _cursor.getString(_cursorIndexOfShouldBlockApp);
            final String _tmpBlock_app_subtitle;
            _tmpBlock_app_subtitle = _cursor.getString(_cursorIndexOfBlockAppSubtitle);
            final String _tmpBlock_app_title;
            _tmpBlock_app_title = _cursor.getString(_cursorIndexOfBlockAppTitle);
            final String _tmpPostScreenMainPromoImageURL;
            _tmpPostScreenMainPromoImageURL = _cursor.getString(_cursorIndexOfPostScreenMainPromoImageURL);
            final String _tmpPostCardAdButtonURL;
            _tmpPostCardAdButtonURL = _cursor.getString(_cursorIndexOfPostCardAdButtonURL);
            final String _tmpContactsOnboardScreenCopy;
            _tmpContactsOnboardScreenCopy = _cursor.getString(_cursorIndexOfContactsOnboardScreenCopy);
            final String _tmpShould_show_gift_card_view;
            _tmpShould_show_gift_card_view = _cursor.getString(_cursorIndexOfShouldShowGiftCardView);
            _result = new ConfigVariables(_tmpId,_tmpCSGiftCardDiscountAmount,_tmpCSGiftCardDiscountCode,_tmpCSTransactionFee,_tmpPromoContent,_tmpPromoContentAdditional,_tmpPromoSubtitle,_tmpPromoTitle,_tmpButtonTitle,_tmpButtonURL,_tmpButtonUrlAndroid,_tmpIndividual_card_price,_tmpMinimumVersionForUpdate,_tmpMinimumVersionForUpdate_Android,_tmpMinimum_individual_card_purchase,_tmpShouldShowNewPurchaseOptions,_tmpShould_force_update,_tmpSubscriptionLabels,_tmpSubscriptionViewTitle,_tmpSubscription_default_period,_tmpSuperSubscriptionDaysGiven,_tmpSurvey_condition,_tmpShould_block_app,_tmpBlock_app_subtitle,_tmpBlock_app_title,_tmpPostScreenMainPromoImageURL,_tmpPostCardAdButtonURL,_tmpContactsOnboardScreenCopy,_tmpShould_show_gift_card_view);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in getSettingValueAsync, the query object is shared across reruns and is released
        // only when the callable is finalized.
        _statement.release();
      }
    });
  }

  /**
   * Returns every setting row whose id matches the LIKE pattern, as a list of new Setting objects.
   */
  @Override
  public List<Setting> getAppsFlyerData() {
    // In LIKE, % matches any run of characters and each underscore matches any single character.
    // SQLite's LIKE also ignores ASCII letter case by default.
    final String _sql = "select * from setting where id like 'appsflyer_data_%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // The list is presized to the cursor's row count, so adding rows never has to grow it.
      final List<Setting> _result = new ArrayList<Setting>(_cursor.getCount());
      // A fresh cursor sits before the first row, so the first moveToNext lands on row one and the
      // loop visits every row once.
      while(_cursor.moveToNext()) {
        final Setting _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item = new Setting(_tmpId,_tmpValue);
        _result.add(_item);
      }
      // With no matching rows the method returns an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
