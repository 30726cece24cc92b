/*
 * Keeps the app's categories, cards and signed-in user in a SQLite database managed by Room, and
 * implements the abstract MainDao. Writes go through three insertion adapters and six shared
 * delete statements, all built once in the constructor, and each write runs in its own transaction
 * so a failure leaves nothing half written. Reads either return a value directly (the Sync methods
 * and getLowestCardId) or return LiveData that reruns its query whenever a write touches the named
 * table. Reads and writes convert dates, booleans and nested objects through the same two
 * converter fields, so both directions must stay in step.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import galvetro.cardsnacks.model.Card;
import galvetro.cardsnacks.model.Category;
import galvetro.cardsnacks.model.GiftCard;
import galvetro.cardsnacks.model.User;
import galvetro.cardsnacks.model.UserCohort;
import galvetro.cardsnacks.model.UserRestrictions;
import galvetro.cardsnacks.screens.pageeditor.PageModel;

/**
 * Final class built around one RoomDatabase. Every public method overrides MainDao, so callers see
 * only that abstract type. The suppressed warnings are unchecked generic conversions; they do not
 * change any runtime behaviour.
 */
@SuppressWarnings("unchecked")
public final class MainDao_Impl extends MainDao {
  /**
   * The database that every adapter, shared statement and query in this class is tied to.
   * Transactions, statement compilation and invalidation tracking all go through it, so one
   * instance serves one RoomDatabase for its whole lifetime.
   */
  private final RoomDatabase __db;

  /**
   * Writes Category objects with the five-column INSERT OR REPLACE built in the constructor.
   * insertCategories reuses it for every element of the list it is given.
   */
  private final EntityInsertionAdapter<Category> __insertionAdapterOfCategory;

  /**
   * Writes Card objects through the 69-column INSERT OR REPLACE. insertCards and insertCard share
   * it, so any change to its column list or bind order affects both methods.
   */
  private final EntityInsertionAdapter<Card> __insertionAdapterOfCard;

  /**
   * Writes User objects through the 19-column INSERT OR REPLACE. upsertUser is its only user in
   * this class.
   */
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * Each SharedSQLiteStatement field wraps one fixed SQL delete. The SQL is compiled on the first
   * acquire and reused after release, which is why every delete method pairs acquire with release
   * in a finally block. This one binds a single card id per call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCardById;

  /**
   * Empties the user table with no condition. The user queries read only the first row with limit
   * 1, so clearing the table makes them return null.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearUser;

  /**
   * Removes card rows whose cardType is 1, 2 or 3. Rows with cardType 0, any other value or NULL
   * are kept, because NULL never matches an IN list.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMyCards;

  /**
   * Removes only cardType 1 rows. Type 3 rows, which getInboxCards also reads, stay until
   * deleteMyCards or a by-id or by-category delete removes them.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteInboxCards;

  /**
   * Removes only cardType 2 rows. Type 3 rows, which getSentCards also reads, are kept here as
   * well.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSentCards;

  /**
   * Removes every card whose id is below zero, whatever its cardType. Rows with id 0 or higher
   * stay, so zero is never treated as one of these negative-id rows.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearDrafts;

  /**
   * Turns Date values into the strings stored in created_at, actual_sent_time and scheduled_for,
   * and back again. The Card adapter uses the same instance for writes and every Card query uses
   * it for reads, so the stored text form must be one that deserialize accepts.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Turns GiftCard, PageModel, UserCohort and UserRestrictions objects into strings for TEXT
   * columns and rebuilds them on read. What each from method writes must be readable by the
   * matching to method, or a stored object comes back different from what was saved.
   */
  private final JSONTypeConverters __jSONTypeConverters = new JSONTypeConverters();

  /**
   * Creates all adapters and shared statements up front against the given database. No SQL is
   * compiled here, because createQuery runs only when a statement is first acquired, so building
   * the DAO does not touch the database.
   */
  public MainDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The REPLACE conflict clause means that inserting a category that clashes with a stored row's
    // unique or primary key deletes the old row and writes the new one, rather than failing.
    this.__insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used by bind below: category_slug is
        // 1, category_name 2, icon_url 3, parent_category_names 4 and tag 5. Reordering one side
        // without the other writes values into the wrong columns.
        return "INSERT OR REPLACE INTO `Category` (`category_slug`,`category_name`,`icon_url`,`parent_category_names`,`tag`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Category value) {
        // The same null-or-string branch repeats for all five columns. A null slug is stored as
        // NULL, and the slug-equality queries below can never find such a row.
        if (value.getCategory_slug() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getCategory_slug());
        }
        if (value.getCategory_name() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCategory_name());
        }
        if (value.getIcon_url() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getIcon_url());
        }
        if (value.getParent_category_names() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getParent_category_names());
        }
        if (value.getTag() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getTag());
        }
      }
    };
    // Card rows also use INSERT OR REPLACE. Writing a card that clashes on a key overwrites every
    // column of the stored row, including columns the new object leaves null, so callers must
    // supply the full card and not only the changed fields.
    this.__insertionAdapterOfCard = new EntityInsertionAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        // 69 column names and 69 placeholders. bind numbers them 1 to 69 in exactly this order, so
        // adding, removing or moving a column means renumbering every later bind call and keeping
        // the two counts equal.
        return "INSERT OR REPLACE INTO `Card` (`id`,`sender_id`,`receiver_id`,`cover_text`,`cover_text_color`,`cover_text_font`,`cover_text_position_x`,`cover_text_position_y`,`cover_text_scale`,`cover_text_width`,`cover_thumbnail`,`cover_visual_height`,`cover_visual_width`,`cover_visual_position_x`,`cover_visual_position_y`,`cover_visual_scale`,`cover_visual_source`,`cover_visual_type`,`cover_visual_url`,`audio_source`,`audio_url`,`audio_name`,`receiver_name`,`receiver_name_from_contacts`,`receiver_phone`,`created_at`,`actual_sent_time`,`status`,`sender_name`,`sender_phone`,`custom_sender_name`,`gift_card_amount`,`gift_card_name`,`gift_card_shortlink`,`gift_card_transaction_id`,`gift_card_visual_url`,`is_invite`,`is_message_text_image`,`message_text`,`message_text_color`,`message_text_font`,`message_text_font_size`,`message_visual_height`,`message_visual_position_x`,`message_visual_position_y`,`message_visual_scale`,`message_visual_type`,`message_visual_url`,`message_visual_width`,`message_voice_url`,`receiver_names_from_contacts`,`recipients`,`scheduled_for`,`suggested_galvetro_id`,`time_to_create_card`,`video_muted`,`web_url`,`should_cover_visual_loop`,`should_message_visual_loop`,`galvetro_uuid`,`category_slug`,`category_id`,`cardType`,`downloadOrder`,`tag`,`selectedGiftCard`,`selectedGiftCardAmount`,`coverPage`,`messagePage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Card value) {
        // id is a primitive int, so it is always bound and never NULL. An id of 0 is stored as 0,
        // and the negative ids removed by clearDrafts are stored as they are.
        statement.bindLong(1, value.getId());
        // Boxed ids keep null apart from 0. Binding NULL rather than 0 matters for getInboxCards,
        // whose sender_id!=receiver_id test treats NULL differently from any number.
        if (value.getSender_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getSender_id());
        }
        if (value.getReceiver_id() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.getReceiver_id());
        }
        if (value.getCover_text() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCover_text());
        }
        if (value.getCover_text_color() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCover_text_color());
        }
        if (value.getCover_text_font() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getCover_text_font());
        }
        // Float positions, sizes and scales go through bindDouble. Widening float to double is
        // exact, so getFloat on read returns the same float: 0.1f is stored as 0.10000000149011612
        // and read back as 0.1f.
        if (value.getCover_text_position_x() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, value.getCover_text_position_x());
        }
        if (value.getCover_text_position_y() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, value.getCover_text_position_y());
        }
        if (value.getCover_text_scale() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, value.getCover_text_scale());
        }
        if (value.getCover_text_width() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, value.getCover_text_width());
        }
        // cover_thumbnail is stored as a plain string, and the read side takes it back with
        // getString, with no converter involved.
        if (value.getCover_thumbnail() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getCover_thumbnail());
        }
        if (value.getCover_visual_height() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, value.getCover_visual_height());
        }
        if (value.getCover_visual_width() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, value.getCover_visual_width());
        }
        if (value.getCover_visual_position_x() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, value.getCover_visual_position_x());
        }
        if (value.getCover_visual_position_y() == null) {
          statement.bindNull(15);
        } else {
          statement.bindDouble(15, value.getCover_visual_position_y());
        }
        if (value.getCover_visual_scale() == null) {
          statement.bindNull(16);
        } else {
          statement.bindDouble(16, value.getCover_visual_scale());
        }
        if (value.getCover_visual_source() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.getCover_visual_source());
        }
        if (value.getCover_visual_type() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, value.getCover_visual_type());
        }
        if (value.getCover_visual_url() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, value.getCover_visual_url());
        }
        if (value.getAudio_source() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, value.getAudio_source());
        }
        if (value.getAudio_url() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, value.getAudio_url());
        }
        if (value.getAudio_name() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, value.getAudio_name());
        }
        if (value.getReceiver_name() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, value.getReceiver_name());
        }
        if (value.getReceiver_name_from_contacts() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, value.getReceiver_name_from_contacts());
        }
        if (value.getReceiver_phone() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, value.getReceiver_phone());
        }
        // created_at is stored as whatever string DateConverter.serialize returns. A null result,
        // from a null date or from the converter itself, is stored as SQL NULL. The inbox and sent
        // queries sort on this stored text.
        final String _tmp = __dateConverter.serialize(value.getCreated_at());
        if (_tmp == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, _tmp);
        }
        // actual_sent_time uses the same converter, so the text form of both timestamps matches.
        final String _tmp_1 = __dateConverter.serialize(value.getActual_sent_time());
        if (_tmp_1 == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, _tmp_1);
        }
        if (value.getStatus() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, value.getStatus());
        }
        if (value.getSender_name() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, value.getSender_name());
        }
        if (value.getSender_phone() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, value.getSender_phone());
        }
        if (value.getCustom_sender_name() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, value.getCustom_sender_name());
        }
        // gift_card_amount is a nullable Float stored as a double, following the same widening as
        // the positional floats above.
        if (value.getGift_card_amount() == null) {
          statement.bindNull(32);
        } else {
          statement.bindDouble(32, value.getGift_card_amount());
        }
        if (value.getGift_card_name() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, value.getGift_card_name());
        }
        if (value.getGift_card_shortlink() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, value.getGift_card_shortlink());
        }
        if (value.getGift_card_transaction_id() == null) {
          statement.bindNull(35);
        } else {
          // gift_card_transaction_id is an Integer widened to long. Read back with getInt, it
          // returns the same value because it started as an int.
          statement.bindLong(35, value.getGift_card_transaction_id());
        }
        if (value.getGift_card_visual_url() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, value.getGift_card_visual_url());
        }
        // A nullable Boolean is first turned into an Integer so that all three states survive:
        // true becomes 1, false becomes 0 and null becomes NULL. The read side reverses this with
        // != 0 after its own null check.
        final Integer _tmp_2 = value.is_invite() == null ? null : (value.is_invite() ? 1 : 0);
        if (_tmp_2 == null) {
          statement.bindNull(37);
        } else {
          statement.bindLong(37, _tmp_2);
        }
        // is_message_text_image uses the same three-state encoding, so an unset flag is not
        // confused with false.
        final Integer _tmp_3 = value.is_message_text_image() == null ? null : (value.is_message_text_image() ? 1 : 0);
        if (_tmp_3 == null) {
          statement.bindNull(38);
        } else {
          statement.bindLong(38, _tmp_3);
        }
        if (value.getMessage_text() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, value.getMessage_text());
        }
        if (value.getMessage_text_color() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, value.getMessage_text_color());
        }
        if (value.getMessage_text_font() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, value.getMessage_text_font());
        }
        if (value.getMessage_text_font_size() == null) {
          statement.bindNull(42);
        } else {
          statement.bindDouble(42, value.getMessage_text_font_size());
        }
        if (value.getMessage_visual_height() == null) {
          statement.bindNull(43);
        } else {
          statement.bindDouble(43, value.getMessage_visual_height());
        }
        if (value.getMessage_visual_position_x() == null) {
          statement.bindNull(44);
        } else {
          statement.bindDouble(44, value.getMessage_visual_position_x());
        }
        if (value.getMessage_visual_position_y() == null) {
          statement.bindNull(45);
        } else {
          statement.bindDouble(45, value.getMessage_visual_position_y());
        }
        if (value.getMessage_visual_scale() == null) {
          statement.bindNull(46);
        } else {
          statement.bindDouble(46, value.getMessage_visual_scale());
        }
        if (value.getMessage_visual_type() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, value.getMessage_visual_type());
        }
        if (value.getMessage_visual_url() == null) {
          statement.bindNull(48);
        } else {
          statement.bindString(48, value.getMessage_visual_url());
        }
        if (value.getMessage_visual_width() == null) {
          statement.bindNull(49);
        } else {
          statement.bindDouble(49, value.getMessage_visual_width());
        }
        if (value.getMessage_voice_url() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, value.getMessage_voice_url());
        }
        if (value.getReceiver_names_from_contacts() == null) {
          statement.bindNull(51);
        } else {
          statement.bindString(51, value.getReceiver_names_from_contacts());
        }
        if (value.getRecipients() == null) {
          statement.bindNull(52);
        } else {
          statement.bindString(52, value.getRecipients());
        }
        // scheduled_for uses the same date converter as created_at, so a null date or a null
        // converter result is stored as NULL.
        final String _tmp_4 = __dateConverter.serialize(value.getScheduled_for());
        if (_tmp_4 == null) {
          statement.bindNull(53);
        } else {
          statement.bindString(53, _tmp_4);
        }
        if (value.getSuggested_galvetro_id() == null) {
          statement.bindNull(54);
        } else {
          statement.bindLong(54, value.getSuggested_galvetro_id());
        }
        if (value.getTime_to_create_card() == null) {
          statement.bindNull(55);
        } else {
          statement.bindLong(55, value.getTime_to_create_card());
        }
        // video_muted, should_cover_visual_loop and should_message_visual_loop all use the same
        // Boolean-to-Integer step and keep null apart from false.
        final Integer _tmp_5 = value.getVideo_muted() == null ? null : (value.getVideo_muted() ? 1 : 0);
        if (_tmp_5 == null) {
          statement.bindNull(56);
        } else {
          statement.bindLong(56, _tmp_5);
        }
        if (value.getWeb_url() == null) {
          statement.bindNull(57);
        } else {
          statement.bindString(57, value.getWeb_url());
        }
        final Integer _tmp_6 = value.getShould_cover_visual_loop() == null ? null : (value.getShould_cover_visual_loop() ? 1 : 0);
        if (_tmp_6 == null) {
          statement.bindNull(58);
        } else {
          statement.bindLong(58, _tmp_6);
        }
        final Integer _tmp_7 = value.getShould_message_visual_loop() == null ? null : (value.getShould_message_visual_loop() ? 1 : 0);
        if (_tmp_7 == null) {
          statement.bindNull(59);
        } else {
          statement.bindLong(59, _tmp_7);
        }
        if (value.getGalvetro_uuid() == null) {
          statement.bindNull(60);
        } else {
          statement.bindString(60, value.getGalvetro_uuid());
        }
        if (value.getCategory_slug() == null) {
          statement.bindNull(61);
        } else {
          statement.bindString(61, value.getCategory_slug());
        }
        // category_id and the next two Integers bind NULL when absent. They are separate from
        // category_slug, which is the column the category queries and deletes in this class
        // actually filter on.
        if (value.getCategory_id() == null) {
          statement.bindNull(62);
        } else {
          statement.bindLong(62, value.getCategory_id());
        }
        // cardType is an Integer. A card stored with NULL cardType matches none of the filters in
        // this class (= 0, in (1,3), in (2,3), in (1,2,3), = 1, = 2), so it appears in no list and
        // only deletes by id, by negative id or by category remove it.
        if (value.getCardType() == null) {
          statement.bindNull(63);
        } else {
          statement.bindLong(63, value.getCardType());
        }
        // A NULL downloadOrder is stored as NULL. SQLite sorts NULL before every number in
        // ascending order, so such cards come first in getCardsByCategorySlug.
        if (value.getDownloadOrder() == null) {
          statement.bindNull(64);
        } else {
          statement.bindLong(64, value.getDownloadOrder());
        }
        if (value.getTag() == null) {
          statement.bindNull(65);
        } else {
          statement.bindString(65, value.getTag());
        }
        // The selected gift card object is turned into text by the converter and stored in column
        // 66. Every Card read rebuilds it with toGiftCard.
        final String _tmp_8 = __jSONTypeConverters.fromGiftCard(value.getSelectedGiftCard());
        if (_tmp_8 == null) {
          statement.bindNull(66);
        } else {
          statement.bindString(66, _tmp_8);
        }
        // selectedGiftCardAmount is a Float kept in its own REAL column, separate from the gift
        // card text, so it can be read without the converter.
        if (value.getSelectedGiftCardAmount() == null) {
          statement.bindNull(67);
        } else {
          statement.bindDouble(67, value.getSelectedGiftCardAmount());
        }
        // coverPage and messagePage both use fromPageModel and go to columns 68 and 69. Every Card
        // query reads them back in the same pairing with toPageModel.
        final String _tmp_9 = __jSONTypeConverters.fromPageModel(value.getCoverPage());
        if (_tmp_9 == null) {
          statement.bindNull(68);
        } else {
          statement.bindString(68, _tmp_9);
        }
        final String _tmp_10 = __jSONTypeConverters.fromPageModel(value.getMessagePage());
        if (_tmp_10 == null) {
          statement.bindNull(69);
        } else {
          statement.bindString(69, _tmp_10);
        }
      }
    };
    // The User adapter also uses INSERT OR REPLACE, which gives upsertUser its meaning: a user
    // clashing on a key replaces the stored row, and a user with a new key adds another row.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // 19 columns in this order give the placeholder numbers used below, from id at 1 to
        // restrictions at 19.
        return "INSERT OR REPLACE INTO `User` (`id`,`uuid`,`session_token`,`birthday`,`email`,`first_name`,`last_name`,`number_of_cards_allowed_per_cycle`,`number_of_cards_remaining_for_current_cycle`,`number_of_cards_sent_in_current_cycle`,`number_of_paid_cards_available`,`phone`,`push_enabled`,`user_cohort`,`is_subscribed`,`cards_allowed_offset`,`is_super_subscribed`,`super_subscription_expires_at`,`restrictions`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User value) {
        // id is a primitive int and is always bound, so 0 is stored as 0 and never as NULL.
        statement.bindLong(1, value.getId());
        if (value.getUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getUuid());
        }
        if (value.getSession_token() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSession_token());
        }
        if (value.getBirthday() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getBirthday());
        }
        if (value.getEmail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getEmail());
        }
        if (value.getFirst_name() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getFirst_name());
        }
        if (value.getLast_name() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getLast_name());
        }
        // The allowed and remaining card counts are Strings, not numbers. They are stored as text
        // and read back with getString, so any number parsing happens outside this class.
        if (value.getNumber_of_cards_allowed_per_cycle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getNumber_of_cards_allowed_per_cycle());
        }
        if (value.getNumber_of_cards_remaining_for_current_cycle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getNumber_of_cards_remaining_for_current_cycle());
        }
        // The sent and paid counts are primitive ints bound with no null check. If the column ever
        // held NULL, getInt would read it back as 0.
        statement.bindLong(10, value.getNumber_of_cards_sent_in_current_cycle());
        statement.bindLong(11, value.getNumber_of_paid_cards_available());
        if (value.getPhone() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getPhone());
        }
        // push_enabled is a primitive boolean, so it is always stored as 1 or 0 and never NULL.
        final int _tmp = value.getPush_enabled() ? 1 : 0;
        statement.bindLong(13, _tmp);
        // user_cohort is turned into text by the converter. A null result is stored as NULL and
        // passed back to toUserCohort as null on read.
        final String _tmp_1 = __jSONTypeConverters.fromUserCohort(value.getUser_cohort());
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_1);
        }
        // is_subscribed and is_super_subscribed are primitive booleans, stored as 1 or 0 and read
        // back with != 0.
        final int _tmp_2 = value.is_subscribed() ? 1 : 0;
        statement.bindLong(15, _tmp_2);
        // cards_allowed_offset is a primitive int, always bound. A negative offset is stored as it
        // is.
        statement.bindLong(16, value.getCards_allowed_offset());
        final int _tmp_3 = value.is_super_subscribed() ? 1 : 0;
        statement.bindLong(17, _tmp_3);
        if (value.getSuper_subscription_expires_at() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, value.getSuper_subscription_expires_at());
        }
        // restrictions is turned into text by the same converter object, and toUserRestrictions
        // must be able to parse what this produces.
        final String _tmp_4 = __jSONTypeConverters.fromUserRestrictions(value.getRestrictions());
        if (_tmp_4 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_4);
        }
      }
    };
    // The single placeholder is the card id. deleteCardById binds it after each acquire, replacing
    // any earlier binding on the reused statement.
    this.__preparedStmtOfDeleteCardById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from card where id = ?";
        return _query;
      }
    };
    // Takes no arguments, so the compiled statement can be reused as it is on every call to
    // clearUser.
    this.__preparedStmtOfClearUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from user";
        return _query;
      }
    };
    // The cardType list is written as literals in the SQL, so it cannot be changed from the call
    // side.
    this.__preparedStmtOfDeleteMyCards = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from card where cardType in (1,2,3)";
        return _query;
      }
    };
    // Targets one literal cardType, so a change to the type numbers must be made in this string.
    this.__preparedStmtOfDeleteInboxCards = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from card where cardType = 1";
        return _query;
      }
    };
    // Same shape as the type-1 delete, but for cardType 2.
    this.__preparedStmtOfDeleteSentCards = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from card where cardType = 2";
        return _query;
      }
    };
    // Selects by the sign of id rather than by cardType, so negative-id rows are removed whatever
    // type they carry.
    this.__preparedStmtOfClearDrafts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from card where id < 0";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list inside one transaction. If any element fails, insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back the rows already written by
   * this call. An empty list commits an empty transaction, and a null list makes the adapter throw
   * inside the transaction, which is then rolled back.
   */
  @Override
  public void insertCategories(final List<Category> categories) {
    // Checks that the calling thread is not inside a suspending transaction. Room raises an error
    // there instead of letting this blocking call run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes the INSERT OR REPLACE once per element, in list order, reusing one
      // compiled statement.
      __insertionAdapterOfCategory.insert(categories);
      // This must stay the last step in the try block. endTransaction commits only if it ran, so
      // any code that could throw must come before it, or a failed call would still commit.
      __db.setTransactionSuccessful();
    } finally {
      // Always runs, so the transaction is closed whether the insert worked or not. Without it, a
      // thrown exception would leave the database with an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Same all-or-nothing pattern as insertCategories. Because each row uses INSERT OR REPLACE, a
   * list holding two cards that clash on a key keeps only the later one.
   */
  @Override
  public void insertCards(final List<Card> cards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCard.insert(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-card version of insertCards, using the same adapter. A card that clashes on a key
   * replaces the stored row.
   */
  @Override
  public void insertCard(final Card card) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCard.insert(card);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Named upsert because INSERT OR REPLACE updates a clashing row and inserts otherwise. Writing a
   * user whose key matches no stored row adds a second row, and the limit-1 user queries do not
   * choose between the two.
   */
  @Override
  public void upsertUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes at most the rows whose id equals the argument. A missing id deletes nothing, and the
   * affected-row count from executeUpdateDelete is ignored, so callers cannot tell whether
   * anything was removed.
   */
  @Override
  public void deleteCardById(final int id) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement when no other call is using it, or a new one
    // otherwise, so two threads deleting at once do not overwrite each other's binding.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCardById.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction opens. Binding only sets the argument and does not
    // touch the table.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction and in the finally block, so it goes back
      // for reuse even when the delete throws.
      __preparedStmtOfDeleteCardById.release(_stmt);
    }
  }

  /**
   * Clears every user row in one transaction. Afterwards getUserSync returns null and getUserAsync
   * observers receive null once the tracker notices the write.
   */
  @Override
  public void clearUser() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUser.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearUser.release(_stmt);
    }
  }

  /**
   * Removes all cardType 1, 2 and 3 rows in one statement and one transaction. Observers of
   * getInboxCards and getSentCards are rerun once this commits.
   */
  @Override
  public void deleteMyCards() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMyCards.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMyCards.release(_stmt);
    }
  }

  /**
   * Removes only cardType 1 rows. getInboxCards also shows type 3, so it can still return rows
   * after this call.
   */
  @Override
  public void deleteInboxCards() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInboxCards.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInboxCards.release(_stmt);
    }
  }

  /**
   * Removes only cardType 2 rows, leaving the type 3 rows that getSentCards also returns.
   */
  @Override
  public void deleteSentCards() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSentCards.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSentCards.release(_stmt);
    }
  }

  /**
   * Removes every card with a negative id. getCardsByCategorySlug already filters on id > 0, so
   * its results do not change; getCard observers of a removed id receive null.
   */
  @Override
  public void clearDrafts() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDrafts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDrafts.release(_stmt);
    }
  }

  /**
   * LiveData of cards in one category, limited to cardType 0 and positive ids. The query runs off
   * the main thread whenever the LiveData becomes active and again after each committed write to
   * the card table.
   */
  @Override
  public LiveData<List<Card>> getCardsByCategorySlug(final String category_slug) {
    // Returns rows in ascending downloadOrder. Rows with NULL downloadOrder come first because
    // SQLite orders NULL below every number, and ties keep no guaranteed order.
    final String _sql = "select * from card where category_slug = ? and cardType = 0 and id > 0 order by downloadOrder";
    // Takes a pooled query object sized for one argument. It stays bound for as long as the
    // LiveData lives and is handed back in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null slug is bound as NULL. category_slug = NULL is never true in SQL, so the LiveData
    // then always emits an empty list instead of the rows with a NULL slug.
    if (category_slug == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category_slug);
    }
    // The table name array tells the invalidation tracker which writes trigger a rerun. Any write
    // to card reruns the query, even one in another category. The false flag means the query is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"card"}, false, new Callable<List<Card>>() {
      @Override
      public List<Card> call() throws Exception {
        // Runs the bound query and returns the cursor directly. The false flag asks for no copy of
        // the result set, and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every column index is looked up by name once, before the loop, so the code does not
          // depend on the column order of select *. A missing column throws
          // IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfCoverTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_color");
          final int _cursorIndexOfCoverTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_font");
          final int _cursorIndexOfCoverTextPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_x");
          final int _cursorIndexOfCoverTextPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_y");
          final int _cursorIndexOfCoverTextScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_scale");
          final int _cursorIndexOfCoverTextWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_width");
          final int _cursorIndexOfCoverThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_thumbnail");
          final int _cursorIndexOfCoverVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_height");
          final int _cursorIndexOfCoverVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_width");
          final int _cursorIndexOfCoverVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_x");
          final int _cursorIndexOfCoverVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_y");
          final int _cursorIndexOfCoverVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_scale");
          final int _cursorIndexOfCoverVisualSource = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_source");
          final int _cursorIndexOfCoverVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_type");
          final int _cursorIndexOfCoverVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_url");
          final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_source");
          final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
          final int _cursorIndexOfAudioName = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_name");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name");
          final int _cursorIndexOfReceiverNameFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name_from_contacts");
          final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_phone");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfActualSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_sent_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
          final int _cursorIndexOfSenderPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_phone");
          final int _cursorIndexOfCustomSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_sender_name");
          final int _cursorIndexOfGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_amount");
          final int _cursorIndexOfGiftCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_name");
          final int _cursorIndexOfGiftCardShortlink = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_shortlink");
          final int _cursorIndexOfGiftCardTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_transaction_id");
          final int _cursorIndexOfGiftCardVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_visual_url");
          final int _cursorIndexOfIsInvite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_invite");
          final int _cursorIndexOfIsMessageTextImage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_message_text_image");
          final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
          final int _cursorIndexOfMessageTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_color");
          final int _cursorIndexOfMessageTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font");
          final int _cursorIndexOfMessageTextFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font_size");
          final int _cursorIndexOfMessageVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_height");
          final int _cursorIndexOfMessageVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_x");
          final int _cursorIndexOfMessageVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_y");
          final int _cursorIndexOfMessageVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_scale");
          final int _cursorIndexOfMessageVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_type");
          final int _cursorIndexOfMessageVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_url");
          final int _cursorIndexOfMessageVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_width");
          final int _cursorIndexOfMessageVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_voice_url");
          final int _cursorIndexOfReceiverNamesFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_names_from_contacts");
          final int _cursorIndexOfRecipients = CursorUtil.getColumnIndexOrThrow(_cursor, "recipients");
          final int _cursorIndexOfScheduledFor = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_for");
          final int _cursorIndexOfSuggestedGalvetroId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggested_galvetro_id");
          final int _cursorIndexOfTimeToCreateCard = CursorUtil.getColumnIndexOrThrow(_cursor, "time_to_create_card");
          final int _cursorIndexOfVideoMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "video_muted");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfShouldCoverVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_cover_visual_loop");
          final int _cursorIndexOfShouldMessageVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_message_visual_loop");
          final int _cursorIndexOfGalvetroUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "galvetro_uuid");
          final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
          final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfSelectedGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCard");
          final int _cursorIndexOfSelectedGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCardAmount");
          final int _cursorIndexOfCoverPage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPage");
          final int _cursorIndexOfMessagePage = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePage");
          // getCount makes the cursor count its rows, so the list is sized once. An empty result
          // gives an empty list and never null.
          final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
          // A new cursor sits before the first row, so moveToNext visits each row once and returns
          // false at the end. With no rows, the loop body never runs.
          while (_cursor.moveToNext()) {
            final Card _item;
            final int _tmpId;
            // id is read with getInt into a primitive, which matches the always-bound primitive on
            // the write side.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpSender_id;
            // getInt returns 0 for a NULL column, so isNull is checked first to keep the boxed
            // Integer null. Without this check, a card with no sender would come back with
            // sender_id 0.
            if (_cursor.isNull(_cursorIndexOfSenderId)) {
              _tmpSender_id = null;
            } else {
              _tmpSender_id = _cursor.getInt(_cursorIndexOfSenderId);
            }
            final Integer _tmpReceiver_id;
            if (_cursor.isNull(_cursorIndexOfReceiverId)) {
              _tmpReceiver_id = null;
            } else {
              _tmpReceiver_id = _cursor.getInt(_cursorIndexOfReceiverId);
            }
            final String _tmpCover_text;
            // String columns need no check, because getString already returns null for NULL, the
            // same value the write side mapped to NULL.
            _tmpCover_text = _cursor.getString(_cursorIndexOfCoverText);
            final String _tmpCover_text_color;
            _tmpCover_text_color = _cursor.getString(_cursorIndexOfCoverTextColor);
            final String _tmpCover_text_font;
            _tmpCover_text_font = _cursor.getString(_cursorIndexOfCoverTextFont);
            // Float columns use the same isNull check, since getFloat on NULL would give 0.0f and
            // make an unset position look like the origin.
            final Float _tmpCover_text_position_x;
            if (_cursor.isNull(_cursorIndexOfCoverTextPositionX)) {
              _tmpCover_text_position_x = null;
            } else {
              _tmpCover_text_position_x = _cursor.getFloat(_cursorIndexOfCoverTextPositionX);
            }
            final Float _tmpCover_text_position_y;
            if (_cursor.isNull(_cursorIndexOfCoverTextPositionY)) {
              _tmpCover_text_position_y = null;
            } else {
              _tmpCover_text_position_y = _cursor.getFloat(_cursorIndexOfCoverTextPositionY);
            }
            final Float _tmpCover_text_scale;
            if (_cursor.isNull(_cursorIndexOfCoverTextScale)) {
              _tmpCover_text_scale = null;
            } else {
              _tmpCover_text_scale = _cursor.getFloat(_cursorIndexOfCoverTextScale);
            }
            final Float _tmpCover_text_width;
            if (_cursor.isNull(_cursorIndexOfCoverTextWidth)) {
              _tmpCover_text_width = null;
            } else {
              _tmpCover_text_width = _cursor.getFloat(_cursorIndexOfCoverTextWidth);
            }
            final String _tmpCover_thumbnail;
            _tmpCover_thumbnail = _cursor.getString(_cursorIndexOfCoverThumbnail);
            final Float _tmpCover_visual_height;
            if (_cursor.isNull(_cursorIndexOfCoverVisualHeight)) {
              _tmpCover_visual_height = null;
            } else {
              _tmpCover_visual_height = _cursor.getFloat(_cursorIndexOfCoverVisualHeight);
            }
            final Float _tmpCover_visual_width;
            if (_cursor.isNull(_cursorIndexOfCoverVisualWidth)) {
              _tmpCover_visual_width = null;
            } else {
              _tmpCover_visual_width = _cursor.getFloat(_cursorIndexOfCoverVisualWidth);
            }
            final Float _tmpCover_visual_position_x;
            if (_cursor.isNull(_cursorIndexOfCoverVisualPositionX)) {
              _tmpCover_visual_position_x = null;
            } else {
              _tmpCover_visual_position_x = _cursor.getFloat(_cursorIndexOfCoverVisualPositionX);
            }
            final Float _tmpCover_visual_position_y;
            if (_cursor.isNull(_cursorIndexOfCoverVisualPositionY)) {
              _tmpCover_visual_position_y = null;
            } else {
              _tmpCover_visual_position_y = _cursor.getFloat(_cursorIndexOfCoverVisualPositionY);
            }
            final Float _tmpCover_visual_scale;
            if (_cursor.isNull(_cursorIndexOfCoverVisualScale)) {
              _tmpCover_visual_scale = null;
            } else {
              _tmpCover_visual_scale = _cursor.getFloat(_cursorIndexOfCoverVisualScale);
            }
            final String _tmpCover_visual_source;
            _tmpCover_visual_source = _cursor.getString(_cursorIndexOfCoverVisualSource);
            final String _tmpCover_visual_type;
            _tmpCover_visual_type = _cursor.getString(_cursorIndexOfCoverVisualType);
            final String _tmpCover_visual_url;
            _tmpCover_visual_url = _cursor.getString(_cursorIndexOfCoverVisualUrl);
            final String _tmpAudio_source;
            _tmpAudio_source = _cursor.getString(_cursorIndexOfAudioSource);
            final String _tmpAudio_url;
            _tmpAudio_url = _cursor.getString(_cursorIndexOfAudioUrl);
            final String _tmpAudio_name;
            _tmpAudio_name = _cursor.getString(_cursorIndexOfAudioName);
            final String _tmpReceiver_name;
            _tmpReceiver_name = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpReceiver_name_from_contacts;
            _tmpReceiver_name_from_contacts = _cursor.getString(_cursorIndexOfReceiverNameFromContacts);
            final String _tmpReceiver_phone;
            _tmpReceiver_phone = _cursor.getString(_cursorIndexOfReceiverPhone);
            final Date _tmpCreated_at;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
            // The stored text goes straight to the converter, and a NULL column reaches it as a
            // null String. Whatever deserialize returns for that is passed to Card as it is.
            _tmpCreated_at = __dateConverter.deserialize(_tmp);
            final Date _tmpActual_sent_time;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfActualSentTime);
            _tmpActual_sent_time = __dateConverter.deserialize(_tmp_1);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpSender_name;
            _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
            final String _tmpSender_phone;
            _tmpSender_phone = _cursor.getString(_cursorIndexOfSenderPhone);
            final String _tmpCustom_sender_name;
            _tmpCustom_sender_name = _cursor.getString(_cursorIndexOfCustomSenderName);
            final Float _tmpGift_card_amount;
            if (_cursor.isNull(_cursorIndexOfGiftCardAmount)) {
              _tmpGift_card_amount = null;
            } else {
              _tmpGift_card_amount = _cursor.getFloat(_cursorIndexOfGiftCardAmount);
            }
            final String _tmpGift_card_name;
            _tmpGift_card_name = _cursor.getString(_cursorIndexOfGiftCardName);
            final String _tmpGift_card_shortlink;
            _tmpGift_card_shortlink = _cursor.getString(_cursorIndexOfGiftCardShortlink);
            final Integer _tmpGift_card_transaction_id;
            if (_cursor.isNull(_cursorIndexOfGiftCardTransactionId)) {
              _tmpGift_card_transaction_id = null;
            } else {
              _tmpGift_card_transaction_id = _cursor.getInt(_cursorIndexOfGiftCardTransactionId);
            }
            final String _tmpGift_card_visual_url;
            _tmpGift_card_visual_url = _cursor.getString(_cursorIndexOfGiftCardVisualUrl);
            // Nullable Booleans are read in two steps. First the column is turned into an Integer
            // or null, then any non-zero value becomes true: 1 gives true, 0 gives false, 2 also
            // gives true, and NULL stays null.
            final Boolean _tmpIs_invite;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsInvite)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsInvite);
            }
            if (_tmp_2 == null) {
              _tmpIs_invite = null;
            } else {
              _tmpIs_invite = _tmp_2 != 0;
            }
            final Boolean _tmpIs_message_text_image;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsMessageTextImage)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsMessageTextImage);
            }
            if (_tmp_3 == null) {
              _tmpIs_message_text_image = null;
            } else {
              _tmpIs_message_text_image = _tmp_3 != 0;
            }
            final String _tmpMessage_text;
            _tmpMessage_text = _cursor.getString(_cursorIndexOfMessageText);
            final String _tmpMessage_text_color;
            _tmpMessage_text_color = _cursor.getString(_cursorIndexOfMessageTextColor);
            final String _tmpMessage_text_font;
            _tmpMessage_text_font = _cursor.getString(_cursorIndexOfMessageTextFont);
            final Float _tmpMessage_text_font_size;
            if (_cursor.isNull(_cursorIndexOfMessageTextFontSize)) {
              _tmpMessage_text_font_size = null;
            } else {
              _tmpMessage_text_font_size = _cursor.getFloat(_cursorIndexOfMessageTextFontSize);
            }
            final Float _tmpMessage_visual_height;
            if (_cursor.isNull(_cursorIndexOfMessageVisualHeight)) {
              _tmpMessage_visual_height = null;
            } else {
              _tmpMessage_visual_height = _cursor.getFloat(_cursorIndexOfMessageVisualHeight);
            }
            final Float _tmpMessage_visual_position_x;
            if (_cursor.isNull(_cursorIndexOfMessageVisualPositionX)) {
              _tmpMessage_visual_position_x = null;
            } else {
              _tmpMessage_visual_position_x = _cursor.getFloat(_cursorIndexOfMessageVisualPositionX);
            }
            final Float _tmpMessage_visual_position_y;
            if (_cursor.isNull(_cursorIndexOfMessageVisualPositionY)) {
              _tmpMessage_visual_position_y = null;
            } else {
              _tmpMessage_visual_position_y = _cursor.getFloat(_cursorIndexOfMessageVisualPositionY);
            }
            final Float _tmpMessage_visual_scale;
            if (_cursor.isNull(_cursorIndexOfMessageVisualScale)) {
              _tmpMessage_visual_scale = null;
            } else {
              _tmpMessage_visual_scale = _cursor.getFloat(_cursorIndexOfMessageVisualScale);
            }
            final String _tmpMessage_visual_type;
            _tmpMessage_visual_type = _cursor.getString(_cursorIndexOfMessageVisualType);
            final String _tmpMessage_visual_url;
            _tmpMessage_visual_url = _cursor.getString(_cursorIndexOfMessageVisualUrl);
            final Float _tmpMessage_visual_width;
            if (_cursor.isNull(_cursorIndexOfMessageVisualWidth)) {
              _tmpMessage_visual_width = null;
            } else {
              _tmpMessage_visual_width = _cursor.getFloat(_cursorIndexOfMessageVisualWidth);
            }
            final String _tmpMessage_voice_url;
            _tmpMessage_voice_url = _cursor.getString(_cursorIndexOfMessageVoiceUrl);
            final String _tmpReceiver_names_from_contacts;
            _tmpReceiver_names_from_contacts = _cursor.getString(_cursorIndexOfReceiverNamesFromContacts);
            final String _tmpRecipients;
            _tmpRecipients = _cursor.getString(_cursorIndexOfRecipients);
            final Date _tmpScheduled_for;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfScheduledFor);
            _tmpScheduled_for = __dateConverter.deserialize(_tmp_4);
            final Integer _tmpSuggested_galvetro_id;
            if (_cursor.isNull(_cursorIndexOfSuggestedGalvetroId)) {
              _tmpSuggested_galvetro_id = null;
            } else {
              _tmpSuggested_galvetro_id = _cursor.getInt(_cursorIndexOfSuggestedGalvetroId);
            }
            final Integer _tmpTime_to_create_card;
            if (_cursor.isNull(_cursorIndexOfTimeToCreateCard)) {
              _tmpTime_to_create_card = null;
            } else {
              _tmpTime_to_create_card = _cursor.getInt(_cursorIndexOfTimeToCreateCard);
            }
            final Boolean _tmpVideo_muted;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoMuted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfVideoMuted);
            }
            if (_tmp_5 == null) {
              _tmpVideo_muted = null;
            } else {
              _tmpVideo_muted = _tmp_5 != 0;
            }
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final Boolean _tmpShould_cover_visual_loop;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfShouldCoverVisualLoop)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfShouldCoverVisualLoop);
            }
            if (_tmp_6 == null) {
              _tmpShould_cover_visual_loop = null;
            } else {
              _tmpShould_cover_visual_loop = _tmp_6 != 0;
            }
            final Boolean _tmpShould_message_visual_loop;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfShouldMessageVisualLoop)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfShouldMessageVisualLoop);
            }
            if (_tmp_7 == null) {
              _tmpShould_message_visual_loop = null;
            } else {
              _tmpShould_message_visual_loop = _tmp_7 != 0;
            }
            final String _tmpGalvetro_uuid;
            _tmpGalvetro_uuid = _cursor.getString(_cursorIndexOfGalvetroUuid);
            final String _tmpCategory_slug;
            _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
            final Integer _tmpCategory_id;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategory_id = null;
            } else {
              _tmpCategory_id = _cursor.getInt(_cursorIndexOfCategoryId);
            }
            // cardType is read back as a boxed Integer. It is always 0 here because of the WHERE
            // clause, but the same mapping code serves the other Card queries.
            final Integer _tmpCardType;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmpCardType = null;
            } else {
              _tmpCardType = _cursor.getInt(_cursorIndexOfCardType);
            }
            final Integer _tmpDownloadOrder;
            if (_cursor.isNull(_cursorIndexOfDownloadOrder)) {
              _tmpDownloadOrder = null;
            } else {
              _tmpDownloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
            }
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final GiftCard _tmpSelectedGiftCard;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfSelectedGiftCard);
            // The gift card text is rebuilt by the converter, which gets null when the column is
            // NULL. This must stay the exact inverse of fromGiftCard in the Card adapter.
            _tmpSelectedGiftCard = __jSONTypeConverters.toGiftCard(_tmp_8);
            final Float _tmpSelectedGiftCardAmount;
            if (_cursor.isNull(_cursorIndexOfSelectedGiftCardAmount)) {
              _tmpSelectedGiftCardAmount = null;
            } else {
              _tmpSelectedGiftCardAmount = _cursor.getFloat(_cursorIndexOfSelectedGiftCardAmount);
            }
            final PageModel _tmpCoverPage;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfCoverPage);
            // Both page columns are decoded by toPageModel, the cover first and then the message,
            // in the same order they were written.
            _tmpCoverPage = __jSONTypeConverters.toPageModel(_tmp_9);
            final PageModel _tmpMessagePage;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfMessagePage);
            _tmpMessagePage = __jSONTypeConverters.toPageModel(_tmp_10);
            // The constructor takes all 69 values by position. Swapping two arguments of the same
            // type, such as two Floats, still compiles but silently mixes the fields up, so this
            // order must follow the Card constructor exactly.
            _item = new Card(_tmpId,_tmpSender_id,_tmpReceiver_id,_tmpCover_text,_tmpCover_text_color,_tmpCover_text_font,_tmpCover_text_position_x,_tmpCover_text_position_y,_tmpCover_text_scale,_tmpCover_text_width,_tmpCover_thumbnail,_tmpCover_visual_height,_tmpCover_visual_width,_tmpCover_visual_position_x,_tmpCover_visual_position_y,_tmpCover_visual_scale,_tmpCover_visual_source,_tmpCover_visual_type,_tmpCover_visual_url,_tmpAudio_source,_tmpAudio_url,_tmpAudio_name,_tmpReceiver_name,_tmpReceiver_name_from_contacts,_tmpReceiver_phone,_tmpCreated_at,_tmpActual_sent_time,_tmpStatus,_tmpSender_name,_tmpSender_phone,_tmpCustom_sender_name,_tmpGift_card_amount,_tmpGift_card_name,_tmpGift_card_shortlink,_tmpGift_card_transaction_id,_tmpGift_card_visual_url,_tmpIs_invite,_tmpIs_message_text_image,_tmpMessage_text,_tmpMessage_text_color,_tmpMessage_text_font,_tmpMessage_text_font_size,_tmpMessage_visual_height,_tmpMessage_visual_position_x,_tmpMessage_visual_position_y,_tmpMessage_visual_scale,_tmpMessage_visual_type,_tmpMessage_visual_url,_tmpMessage_visual_width,_tmpMessage_voice_url,_tmpReceiver_names_from_contacts,_tmpRecipients,_tmpScheduled_for,_tmpSuggested_galvetro_id,_tmpTime_to_create_card,_tmpVideo_muted,_tmpWeb_url,_tmpShould_cover_visual_loop,_tmpShould_message_visual_loop,_tmpGalvetro_uuid,_tmpCategory_slug,_tmpCategory_id,_tmpCardType,_tmpDownloadOrder,_tmpTag,_tmpSelectedGiftCard,_tmpSelectedGiftCardAmount,_tmpCoverPage,_tmpMessagePage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor in finally frees its window even when a converter throws partway
          // through a row. The query object stays held for the next rerun.
          _cursor.close();
        }
      }

      // The pooled query object is kept for reruns, so it is returned to the pool only when this
      // Callable is garbage-collected, which happens after the LiveData itself is no longer
      // referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of every category row. There is no ORDER BY, so the order of the list is whatever
   * SQLite returns, and callers needing an order must sort it themselves or use
   * getOrphanCategoriesAlphabetically.
   */
  @Override
  public LiveData<List<Category>> getAllCategories() {
    final String _sql = "select * from category";
    // Acquired with zero arguments, since the SQL has no placeholders. It is held until finalize,
    // like the other LiveData queries.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only the category table, so card writes never rerun this query. insertCategories
    // and deleteCategoriesNotIn do rerun it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looks up the five column indices by name before the loop. They must match the columns
          // written by the Category adapter.
          final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final int _cursorIndexOfParentCategoryNames = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_category_names");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          // Sized from the row count. An empty table gives an empty list and not null.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmpCategory_slug;
            _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
            final String _tmpCategory_name;
            _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
            final String _tmpIcon_url;
            _tmpIcon_url = _cursor.getString(_cursorIndexOfIconUrl);
            final String _tmpParent_category_names;
            _tmpParent_category_names = _cursor.getString(_cursorIndexOfParentCategoryNames);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            // The Category constructor takes slug, name, icon, parent names and tag in that order,
            // and all five are Strings, so a reordering there would not be caught at compile time.
            _item = new Category(_tmpCategory_slug,_tmpCategory_name,_tmpIcon_url,_tmpParent_category_names,_tmpTag);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if a row fails, and the pooled query stays held for reruns.
          _cursor.close();
        }
      }

      // Hands the pooled query back only when the Callable is collected, after its LiveData is no
      // longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of categories whose parent_category_names text equals the argument exactly. With the
   * default BINARY collation the match is case-sensitive and whole-string, so a row holding
   * "Holidays" matches "Holidays" but not "holidays" or "Holiday".
   */
  @Override
  public LiveData<List<Category>> getChildCategories(final String parent_category_names) {
    // No ORDER BY, so children come in the order SQLite returns them.
    final String _sql = "select * from category where parent_category_names = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and = NULL matches nothing. Parentless categories are returned
    // by getOrphanCategoriesAlphabetically instead.
    if (parent_category_names == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parent_category_names);
    }
    // Reruns on any write to category, including writes to rows that are not children of this
    // parent.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final int _cursorIndexOfParentCategoryNames = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_category_names");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmpCategory_slug;
            _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
            final String _tmpCategory_name;
            _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
            final String _tmpIcon_url;
            _tmpIcon_url = _cursor.getString(_cursorIndexOfIconUrl);
            final String _tmpParent_category_names;
            _tmpParent_category_names = _cursor.getString(_cursorIndexOfParentCategoryNames);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            // Built the same way as in getAllCategories, so both lists hold equal objects for the
            // same row.
            _item = new Category(_tmpCategory_slug,_tmpCategory_name,_tmpIcon_url,_tmpParent_category_names,_tmpTag);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the one-argument pooled query when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of categories with no parent. Both NULL and the empty string count as no parent, so
   * either form written by insertCategories lands here.
   */
  @Override
  public LiveData<List<Category>> getOrphanCategoriesAlphabetically() {
    // Sorted by category_name with SQLite's default BINARY collation, which compares bytes: "Zoo"
    // comes before "apple", and NULL names come first.
    final String _sql = "select * from category where parent_category_names is null or parent_category_names = '' order by category_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns when category changes, so the sorted list refreshes after each insertCategories or
    // deleteCategoriesNotIn commit.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final int _cursorIndexOfParentCategoryNames = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_category_names");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmpCategory_slug;
            _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
            final String _tmpCategory_name;
            _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
            final String _tmpIcon_url;
            _tmpIcon_url = _cursor.getString(_cursorIndexOfIconUrl);
            final String _tmpParent_category_names;
            _tmpParent_category_names = _cursor.getString(_cursorIndexOfParentCategoryNames);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            // The same five-field mapping as the other category reads, with every value taken from
            // getString.
            _item = new Category(_tmpCategory_slug,_tmpCategory_name,_tmpIcon_url,_tmpParent_category_names,_tmpTag);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query when the Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of the first user row, or null when the table is empty. It emits null after clearUser
   * and a User again after upsertUser.
   */
  @Override
  public LiveData<User> getUserAsync() {
    // limit 1 with no ORDER BY, so if several user rows exist the query does not define which one
    // is returned.
    final String _sql = "select * from user limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only the user table. Card and category writes do not rerun this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The 19 column indices are found by name once, and they must follow the User adapter's
          // column names.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfSessionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "session_token");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfNumberOfCardsAllowedPerCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_cards_allowed_per_cycle");
          final int _cursorIndexOfNumberOfCardsRemainingForCurrentCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_cards_remaining_for_current_cycle");
          final int _cursorIndexOfNumberOfCardsSentInCurrentCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_cards_sent_in_current_cycle");
          final int _cursorIndexOfNumberOfPaidCardsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_paid_cards_available");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfPushEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "push_enabled");
          final int _cursorIndexOfUserCohort = CursorUtil.getColumnIndexOrThrow(_cursor, "user_cohort");
          final int _cursorIndexOfIsSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_subscribed");
          final int _cursorIndexOfCardsAllowedOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "cards_allowed_offset");
          final int _cursorIndexOfIsSuperSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_super_subscribed");
          final int _cursorIndexOfSuperSubscriptionExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "super_subscription_expires_at");
          final int _cursorIndexOfRestrictions = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictions");
          final User _result;
          // moveToFirst returns false on an empty result, which leads to the null branch instead
          // of reading a row that is not there.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpSession_token;
            _tmpSession_token = _cursor.getString(_cursorIndexOfSessionToken);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpFirst_name;
            _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLast_name;
            _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpNumber_of_cards_allowed_per_cycle;
            // The allowed and remaining counts come back as Strings, exactly as they were stored.
            _tmpNumber_of_cards_allowed_per_cycle = _cursor.getString(_cursorIndexOfNumberOfCardsAllowedPerCycle);
            final String _tmpNumber_of_cards_remaining_for_current_cycle;
            _tmpNumber_of_cards_remaining_for_current_cycle = _cursor.getString(_cursorIndexOfNumberOfCardsRemainingForCurrentCycle);
            final int _tmpNumber_of_cards_sent_in_current_cycle;
            // The two primitive counts use getInt with no null check, so a NULL column reads as 0.
            _tmpNumber_of_cards_sent_in_current_cycle = _cursor.getInt(_cursorIndexOfNumberOfCardsSentInCurrentCycle);
            final int _tmpNumber_of_paid_cards_available;
            _tmpNumber_of_paid_cards_available = _cursor.getInt(_cursorIndexOfNumberOfPaidCardsAvailable);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final boolean _tmpPush_enabled;
            final int _tmp;
            // push_enabled is read as a primitive int, and any non-zero value becomes true. A NULL
            // column would read as 0 and become false.
            _tmp = _cursor.getInt(_cursorIndexOfPushEnabled);
            _tmpPush_enabled = _tmp != 0;
            final UserCohort _tmpUser_cohort;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUserCohort);
            // The stored cohort text is rebuilt by the converter, which receives null for a NULL
            // column.
            _tmpUser_cohort = __jSONTypeConverters.toUserCohort(_tmp_1);
            final boolean _tmp_is_subscribed;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSubscribed);
            // is_subscribed follows the same rule: 1 becomes true and 0 or NULL becomes false.
            _tmp_is_subscribed = _tmp_2 != 0;
            final int _tmpCards_allowed_offset;
            _tmpCards_allowed_offset = _cursor.getInt(_cursorIndexOfCardsAllowedOffset);
            final boolean _tmp_is_super_subscribed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsSuperSubscribed);
            _tmp_is_super_subscribed = _tmp_3 != 0;
            final String _tmpSuper_subscription_expires_at;
            _tmpSuper_subscription_expires_at = _cursor.getString(_cursorIndexOfSuperSubscriptionExpiresAt);
            final UserRestrictions _tmpRestrictions;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRestrictions);
            // Restrictions are rebuilt with the converter that is the inverse of
            // fromUserRestrictions in the adapter.
            _tmpRestrictions = __jSONTypeConverters.toUserRestrictions(_tmp_4);
            // The 19 values are passed by position in the User constructor's order. The three
            // booleans sit apart, but the many Strings could be swapped without any compile error.
            _result = new User(_tmpId,_tmpUuid,_tmpSession_token,_tmpBirthday,_tmpEmail,_tmpFirst_name,_tmpLast_name,_tmpNumber_of_cards_allowed_per_cycle,_tmpNumber_of_cards_remaining_for_current_cycle,_tmpNumber_of_cards_sent_in_current_cycle,_tmpNumber_of_paid_cards_available,_tmpPhone,_tmpPush_enabled,_tmpUser_cohort,_tmp_is_subscribed,_tmpCards_allowed_offset,_tmp_is_super_subscribed,_tmpSuper_subscription_expires_at,_tmpRestrictions);
          } else {
            // An empty table gives null, so LiveData observers must handle null as the signed-out
            // state.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the zero-argument pooled query once the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the first user row on the calling thread and blocks until done, so it must not run on
   * the main thread. It returns null when the table is empty.
   */
  @Override
  public User getUserSync() {
    // The same limit-1 query as getUserAsync, with the same undefined choice among several rows.
    final String _sql = "select * from user limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query at once instead of deferring it to a LiveData executor. The cursor is not
    // copied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfSessionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "session_token");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfNumberOfCardsAllowedPerCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_cards_allowed_per_cycle");
      final int _cursorIndexOfNumberOfCardsRemainingForCurrentCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_cards_remaining_for_current_cycle");
      final int _cursorIndexOfNumberOfCardsSentInCurrentCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_cards_sent_in_current_cycle");
      final int _cursorIndexOfNumberOfPaidCardsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_paid_cards_available");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfPushEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "push_enabled");
      final int _cursorIndexOfUserCohort = CursorUtil.getColumnIndexOrThrow(_cursor, "user_cohort");
      final int _cursorIndexOfIsSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_subscribed");
      final int _cursorIndexOfCardsAllowedOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "cards_allowed_offset");
      final int _cursorIndexOfIsSuperSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_super_subscribed");
      final int _cursorIndexOfSuperSubscriptionExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "super_subscription_expires_at");
      final int _cursorIndexOfRestrictions = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictions");
      final User _result;
      // Goes to the first row if there is one. An empty table skips straight to the null result.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpSession_token;
        _tmpSession_token = _cursor.getString(_cursorIndexOfSessionToken);
        final String _tmpBirthday;
        _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpFirst_name;
        _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        final String _tmpLast_name;
        _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        final String _tmpNumber_of_cards_allowed_per_cycle;
        _tmpNumber_of_cards_allowed_per_cycle = _cursor.getString(_cursorIndexOfNumberOfCardsAllowedPerCycle);
        final String _tmpNumber_of_cards_remaining_for_current_cycle;
        _tmpNumber_of_cards_remaining_for_current_cycle = _cursor.getString(_cursorIndexOfNumberOfCardsRemainingForCurrentCycle);
        final int _tmpNumber_of_cards_sent_in_current_cycle;
        _tmpNumber_of_cards_sent_in_current_cycle = _cursor.getInt(_cursorIndexOfNumberOfCardsSentInCurrentCycle);
        final int _tmpNumber_of_paid_cards_available;
        _tmpNumber_of_paid_cards_available = _cursor.getInt(_cursorIndexOfNumberOfPaidCardsAvailable);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final boolean _tmpPush_enabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPushEnabled);
        // Any non-zero push_enabled value gives true, matching the 1 that the adapter writes for
        // true.
        _tmpPush_enabled = _tmp != 0;
        final UserCohort _tmpUser_cohort;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserCohort);
        _tmpUser_cohort = __jSONTypeConverters.toUserCohort(_tmp_1);
        final boolean _tmp_is_subscribed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSubscribed);
        _tmp_is_subscribed = _tmp_2 != 0;
        final int _tmpCards_allowed_offset;
        _tmpCards_allowed_offset = _cursor.getInt(_cursorIndexOfCardsAllowedOffset);
        final boolean _tmp_is_super_subscribed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSuperSubscribed);
        _tmp_is_super_subscribed = _tmp_3 != 0;
        final String _tmpSuper_subscription_expires_at;
        _tmpSuper_subscription_expires_at = _cursor.getString(_cursorIndexOfSuperSubscriptionExpiresAt);
        final UserRestrictions _tmpRestrictions;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfRestrictions);
        _tmpRestrictions = __jSONTypeConverters.toUserRestrictions(_tmp_4);
        // Uses the same positional User construction as getUserAsync, so both paths produce equal
        // objects for the same row.
        _result = new User(_tmpId,_tmpUuid,_tmpSession_token,_tmpBirthday,_tmpEmail,_tmpFirst_name,_tmpLast_name,_tmpNumber_of_cards_allowed_per_cycle,_tmpNumber_of_cards_remaining_for_current_cycle,_tmpNumber_of_cards_sent_in_current_cycle,_tmpNumber_of_paid_cards_available,_tmpPhone,_tmpPush_enabled,_tmpUser_cohort,_tmp_is_subscribed,_tmpCards_allowed_offset,_tmp_is_super_subscribed,_tmpSuper_subscription_expires_at,_tmpRestrictions);
      } else {
        // No user row gives null, so callers must check before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, unlike the LiveData
      // variants, because nothing reruns this query after it returns.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData of cards with cardType 1 or 3 whose sender and receiver differ, newest first. It
   * reruns after every committed write to card.
   */
  @Override
  public LiveData<List<Card>> getInboxCards() {
    // sender_id!=receiver_id is NULL, and so not true, when either id is NULL, so such cards are
    // left out along with cards sent to oneself. created_at desc compares the stored converter
    // strings as text, and NULL dates sort last.
    final String _sql = "select * from card where cardType in (1,3) and sender_id!=receiver_id order by created_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same tracker setup as the other card lists: any write to card reruns the query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"card"}, false, new Callable<List<Card>>() {
      @Override
      public List<Card> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are found by name, as in getCardsByCategorySlug, so the mapping below
          // does not depend on the order of select *.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfCoverTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_color");
          final int _cursorIndexOfCoverTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_font");
          final int _cursorIndexOfCoverTextPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_x");
          final int _cursorIndexOfCoverTextPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_y");
          final int _cursorIndexOfCoverTextScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_scale");
          final int _cursorIndexOfCoverTextWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_width");
          final int _cursorIndexOfCoverThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_thumbnail");
          final int _cursorIndexOfCoverVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_height");
          final int _cursorIndexOfCoverVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_width");
          final int _cursorIndexOfCoverVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_x");
          final int _cursorIndexOfCoverVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_y");
          final int _cursorIndexOfCoverVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_scale");
          final int _cursorIndexOfCoverVisualSource = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_source");
          final int _cursorIndexOfCoverVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_type");
          final int _cursorIndexOfCoverVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_url");
          final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_source");
          final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
          final int _cursorIndexOfAudioName = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_name");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name");
          final int _cursorIndexOfReceiverNameFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name_from_contacts");
          final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_phone");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfActualSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_sent_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
          final int _cursorIndexOfSenderPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_phone");
          final int _cursorIndexOfCustomSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_sender_name");
          final int _cursorIndexOfGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_amount");
          final int _cursorIndexOfGiftCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_name");
          final int _cursorIndexOfGiftCardShortlink = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_shortlink");
          final int _cursorIndexOfGiftCardTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_transaction_id");
          final int _cursorIndexOfGiftCardVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_visual_url");
          final int _cursorIndexOfIsInvite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_invite");
          final int _cursorIndexOfIsMessageTextImage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_message_text_image");
          final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
          final int _cursorIndexOfMessageTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_color");
          final int _cursorIndexOfMessageTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font");
          final int _cursorIndexOfMessageTextFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font_size");
          final int _cursorIndexOfMessageVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_height");
          final int _cursorIndexOfMessageVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_x");
          final int _cursorIndexOfMessageVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_y");
          final int _cursorIndexOfMessageVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_scale");
          final int _cursorIndexOfMessageVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_type");
          final int _cursorIndexOfMessageVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_url");
          final int _cursorIndexOfMessageVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_width");
          final int _cursorIndexOfMessageVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_voice_url");
          final int _cursorIndexOfReceiverNamesFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_names_from_contacts");
          final int _cursorIndexOfRecipients = CursorUtil.getColumnIndexOrThrow(_cursor, "recipients");
          final int _cursorIndexOfScheduledFor = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_for");
          final int _cursorIndexOfSuggestedGalvetroId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggested_galvetro_id");
          final int _cursorIndexOfTimeToCreateCard = CursorUtil.getColumnIndexOrThrow(_cursor, "time_to_create_card");
          final int _cursorIndexOfVideoMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "video_muted");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfShouldCoverVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_cover_visual_loop");
          final int _cursorIndexOfShouldMessageVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_message_visual_loop");
          final int _cursorIndexOfGalvetroUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "galvetro_uuid");
          final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
          final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfSelectedGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCard");
          final int _cursorIndexOfSelectedGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCardAmount");
          final int _cursorIndexOfCoverPage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPage");
          final int _cursorIndexOfMessagePage = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePage");
          // Sized from the row count. With no matching cards the list is empty, not null.
          final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Card _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpSender_id;
            // The null check keeps a missing sender as null rather than 0, although rows with a
            // NULL sender are already excluded by the WHERE clause.
            if (_cursor.isNull(_cursorIndexOfSenderId)) {
              _tmpSender_id = null;
            } else {
              _tmpSender_id = _cursor.getInt(_cursorIndexOfSenderId);
            }
            final Integer _tmpReceiver_id;
            if (_cursor.isNull(_cursorIndexOfReceiverId)) {
              _tmpReceiver_id = null;
            } else {
              _tmpReceiver_id = _cursor.getInt(_cursorIndexOfReceiverId);
            }
            final String _tmpCover_text;
            _tmpCover_text = _cursor.getString(_cursorIndexOfCoverText);
            final String _tmpCover_text_color;
            _tmpCover_text_color = _cursor.getString(_cursorIndexOfCoverTextColor);
            final String _tmpCover_text_font;
            _tmpCover_text_font = _cursor.getString(_cursorIndexOfCoverTextFont);
            final Float _tmpCover_text_position_x;
            if (_cursor.isNull(_cursorIndexOfCoverTextPositionX)) {
              _tmpCover_text_position_x = null;
            } else {
              _tmpCover_text_position_x = _cursor.getFloat(_cursorIndexOfCoverTextPositionX);
            }
            final Float _tmpCover_text_position_y;
            if (_cursor.isNull(_cursorIndexOfCoverTextPositionY)) {
              _tmpCover_text_position_y = null;
            } else {
              _tmpCover_text_position_y = _cursor.getFloat(_cursorIndexOfCoverTextPositionY);
            }
            final Float _tmpCover_text_scale;
            if (_cursor.isNull(_cursorIndexOfCoverTextScale)) {
              _tmpCover_text_scale = null;
            } else {
              _tmpCover_text_scale = _cursor.getFloat(_cursorIndexOfCoverTextScale);
            }
            final Float _tmpCover_text_width;
            if (_cursor.isNull(_cursorIndexOfCoverTextWidth)) {
              _tmpCover_text_width = null;
            } else {
              _tmpCover_text_width = _cursor.getFloat(_cursorIndexOfCoverTextWidth);
            }
            final String _tmpCover_thumbnail;
            _tmpCover_thumbnail = _cursor.getString(_cursorIndexOfCoverThumbnail);
            final Float _tmpCover_visual_height;
            if (_cursor.isNull(_cursorIndexOfCoverVisualHeight)) {
              _tmpCover_visual_height = null;
            } else {
              _tmpCover_visual_height = _cursor.getFloat(_cursorIndexOfCoverVisualHeight);
            }
            final Float _tmpCover_visual_width;
            if (_cursor.isNull(_cursorIndexOfCoverVisualWidth)) {
              _tmpCover_visual_width = null;
            } else {
              _tmpCover_visual_width = _cursor.getFloat(_cursorIndexOfCoverVisualWidth);
            }
            final Float _tmpCover_visual_position_x;
            if (_cursor.isNull(_cursorIndexOfCoverVisualPositionX)) {
              _tmpCover_visual_position_x = null;
            } else {
              _tmpCover_visual_position_x = _cursor.getFloat(_cursorIndexOfCoverVisualPositionX);
            }
            final Float _tmpCover_visual_position_y;
            if (_cursor.isNull(_cursorIndexOfCoverVisualPositionY)) {
              _tmpCover_visual_position_y = null;
            } else {
              _tmpCover_visual_position_y = _cursor.getFloat(_cursorIndexOfCoverVisualPositionY);
            }
            final Float _tmpCover_visual_scale;
            if (_cursor.isNull(_cursorIndexOfCoverVisualScale)) {
              _tmpCover_visual_scale = null;
            } else {
              _tmpCover_visual_scale = _cursor.getFloat(_cursorIndexOfCoverVisualScale);
            }
            final String _tmpCover_visual_source;
            _tmpCover_visual_source = _cursor.getString(_cursorIndexOfCoverVisualSource);
            final String _tmpCover_visual_type;
            _tmpCover_visual_type = _cursor.getString(_cursorIndexOfCoverVisualType);
            final String _tmpCover_visual_url;
            _tmpCover_visual_url = _cursor.getString(_cursorIndexOfCoverVisualUrl);
            final String _tmpAudio_source;
            _tmpAudio_source = _cursor.getString(_cursorIndexOfAudioSource);
            final String _tmpAudio_url;
            _tmpAudio_url = _cursor.getString(_cursorIndexOfAudioUrl);
            final String _tmpAudio_name;
            _tmpAudio_name = _cursor.getString(_cursorIndexOfAudioName);
            final String _tmpReceiver_name;
            _tmpReceiver_name = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpReceiver_name_from_contacts;
            _tmpReceiver_name_from_contacts = _cursor.getString(_cursorIndexOfReceiverNameFromContacts);
            final String _tmpReceiver_phone;
            _tmpReceiver_phone = _cursor.getString(_cursorIndexOfReceiverPhone);
            final Date _tmpCreated_at;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
            // The stored creation text is turned back into a Date. The list is already in SQL text
            // order, which is not re-sorted by the Date value.
            _tmpCreated_at = __dateConverter.deserialize(_tmp);
            final Date _tmpActual_sent_time;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfActualSentTime);
            _tmpActual_sent_time = __dateConverter.deserialize(_tmp_1);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpSender_name;
            _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
            final String _tmpSender_phone;
            _tmpSender_phone = _cursor.getString(_cursorIndexOfSenderPhone);
            final String _tmpCustom_sender_name;
            _tmpCustom_sender_name = _cursor.getString(_cursorIndexOfCustomSenderName);
            final Float _tmpGift_card_amount;
            if (_cursor.isNull(_cursorIndexOfGiftCardAmount)) {
              _tmpGift_card_amount = null;
            } else {
              _tmpGift_card_amount = _cursor.getFloat(_cursorIndexOfGiftCardAmount);
            }
            final String _tmpGift_card_name;
            _tmpGift_card_name = _cursor.getString(_cursorIndexOfGiftCardName);
            final String _tmpGift_card_shortlink;
            _tmpGift_card_shortlink = _cursor.getString(_cursorIndexOfGiftCardShortlink);
            final Integer _tmpGift_card_transaction_id;
            if (_cursor.isNull(_cursorIndexOfGiftCardTransactionId)) {
              _tmpGift_card_transaction_id = null;
            } else {
              _tmpGift_card_transaction_id = _cursor.getInt(_cursorIndexOfGiftCardTransactionId);
            }
            final String _tmpGift_card_visual_url;
            _tmpGift_card_visual_url = _cursor.getString(_cursorIndexOfGiftCardVisualUrl);
            final Boolean _tmpIs_invite;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsInvite)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsInvite);
            }
            if (_tmp_2 == null) {
              _tmpIs_invite = null;
            } else {
              // Any non-zero is_invite gives true, 0 gives false and NULL stays null.
              _tmpIs_invite = _tmp_2 != 0;
            }
            final Boolean _tmpIs_message_text_image;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsMessageTextImage)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsMessageTextImage);
            }
            if (_tmp_3 == null) {
              _tmpIs_message_text_image = null;
            } else {
              _tmpIs_message_text_image = _tmp_3 != 0;
            }
            final String _tmpMessage_text;
            _tmpMessage_text = _cursor.getString(_cursorIndexOfMessageText);
            final String _tmpMessage_text_color;
            _tmpMessage_text_color = _cursor.getString(_cursorIndexOfMessageTextColor);
            final String _tmpMessage_text_font;
            _tmpMessage_text_font = _cursor.getString(_cursorIndexOfMessageTextFont);
            final Float _tmpMessage_text_font_size;
            if (_cursor.isNull(_cursorIndexOfMessageTextFontSize)) {
              _tmpMessage_text_font_size = null;
            } else {
              _tmpMessage_text_font_size = _cursor.getFloat(_cursorIndexOfMessageTextFontSize);
            }
            final Float _tmpMessage_visual_height;
            if (_cursor.isNull(_cursorIndexOfMessageVisualHeight)) {
              _tmpMessage_visual_height = null;
            } else {
              _tmpMessage_visual_height = _cursor.getFloat(_cursorIndexOfMessageVisualHeight);
            }
            final Float _tmpMessage_visual_position_x;
            if (_cursor.isNull(_cursorIndexOfMessageVisualPositionX)) {
              _tmpMessage_visual_position_x = null;
            } else {
              _tmpMessage_visual_position_x = _cursor.getFloat(_cursorIndexOfMessageVisualPositionX);
            }
            final Float _tmpMessage_visual_position_y;
            if (_cursor.isNull(_cursorIndexOfMessageVisualPositionY)) {
              _tmpMessage_visual_position_y = null;
            } else {
              _tmpMessage_visual_position_y = _cursor.getFloat(_cursorIndexOfMessageVisualPositionY);
            }
            final Float _tmpMessage_visual_scale;
            if (_cursor.isNull(_cursorIndexOfMessageVisualScale)) {
              _tmpMessage_visual_scale = null;
            } else {
              _tmpMessage_visual_scale = _cursor.getFloat(_cursorIndexOfMessageVisualScale);
            }
            final String _tmpMessage_visual_type;
            _tmpMessage_visual_type = _cursor.getString(_cursorIndexOfMessageVisualType);
            final String _tmpMessage_visual_url;
            _tmpMessage_visual_url = _cursor.getString(_cursorIndexOfMessageVisualUrl);
            final Float _tmpMessage_visual_width;
            if (_cursor.isNull(_cursorIndexOfMessageVisualWidth)) {
              _tmpMessage_visual_width = null;
            } else {
              _tmpMessage_visual_width = _cursor.getFloat(_cursorIndexOfMessageVisualWidth);
            }
            final String _tmpMessage_voice_url;
            _tmpMessage_voice_url = _cursor.getString(_cursorIndexOfMessageVoiceUrl);
            final String _tmpReceiver_names_from_contacts;
            _tmpReceiver_names_from_contacts = _cursor.getString(_cursorIndexOfReceiverNamesFromContacts);
            final String _tmpRecipients;
            _tmpRecipients = _cursor.getString(_cursorIndexOfRecipients);
            final Date _tmpScheduled_for;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfScheduledFor);
            _tmpScheduled_for = __dateConverter.deserialize(_tmp_4);
            final Integer _tmpSuggested_galvetro_id;
            if (_cursor.isNull(_cursorIndexOfSuggestedGalvetroId)) {
              _tmpSuggested_galvetro_id = null;
            } else {
              _tmpSuggested_galvetro_id = _cursor.getInt(_cursorIndexOfSuggestedGalvetroId);
            }
            final Integer _tmpTime_to_create_card;
            if (_cursor.isNull(_cursorIndexOfTimeToCreateCard)) {
              _tmpTime_to_create_card = null;
            } else {
              _tmpTime_to_create_card = _cursor.getInt(_cursorIndexOfTimeToCreateCard);
            }
            final Boolean _tmpVideo_muted;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoMuted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfVideoMuted);
            }
            if (_tmp_5 == null) {
              _tmpVideo_muted = null;
            } else {
              _tmpVideo_muted = _tmp_5 != 0;
            }
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final Boolean _tmpShould_cover_visual_loop;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfShouldCoverVisualLoop)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfShouldCoverVisualLoop);
            }
            if (_tmp_6 == null) {
              _tmpShould_cover_visual_loop = null;
            } else {
              _tmpShould_cover_visual_loop = _tmp_6 != 0;
            }
            final Boolean _tmpShould_message_visual_loop;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfShouldMessageVisualLoop)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfShouldMessageVisualLoop);
            }
            if (_tmp_7 == null) {
              _tmpShould_message_visual_loop = null;
            } else {
              _tmpShould_message_visual_loop = _tmp_7 != 0;
            }
            final String _tmpGalvetro_uuid;
            _tmpGalvetro_uuid = _cursor.getString(_cursorIndexOfGalvetroUuid);
            final String _tmpCategory_slug;
            _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
            final Integer _tmpCategory_id;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategory_id = null;
            } else {
              _tmpCategory_id = _cursor.getInt(_cursorIndexOfCategoryId);
            }
            final Integer _tmpCardType;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmpCardType = null;
            } else {
              _tmpCardType = _cursor.getInt(_cursorIndexOfCardType);
            }
            final Integer _tmpDownloadOrder;
            if (_cursor.isNull(_cursorIndexOfDownloadOrder)) {
              _tmpDownloadOrder = null;
            } else {
              _tmpDownloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
            }
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final GiftCard _tmpSelectedGiftCard;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfSelectedGiftCard);
            // Gift card text is rebuilt with the same converter used in every other Card query.
            _tmpSelectedGiftCard = __jSONTypeConverters.toGiftCard(_tmp_8);
            final Float _tmpSelectedGiftCardAmount;
            if (_cursor.isNull(_cursorIndexOfSelectedGiftCardAmount)) {
              _tmpSelectedGiftCardAmount = null;
            } else {
              _tmpSelectedGiftCardAmount = _cursor.getFloat(_cursorIndexOfSelectedGiftCardAmount);
            }
            final PageModel _tmpCoverPage;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfCoverPage);
            _tmpCoverPage = __jSONTypeConverters.toPageModel(_tmp_9);
            final PageModel _tmpMessagePage;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfMessagePage);
            _tmpMessagePage = __jSONTypeConverters.toPageModel(_tmp_10);
            // The same positional 69-argument construction as the category card list, so all Card
            // queries produce identically mapped objects.
            _item = new Card(_tmpId,_tmpSender_id,_tmpReceiver_id,_tmpCover_text,_tmpCover_text_color,_tmpCover_text_font,_tmpCover_text_position_x,_tmpCover_text_position_y,_tmpCover_text_scale,_tmpCover_text_width,_tmpCover_thumbnail,_tmpCover_visual_height,_tmpCover_visual_width,_tmpCover_visual_position_x,_tmpCover_visual_position_y,_tmpCover_visual_scale,_tmpCover_visual_source,_tmpCover_visual_type,_tmpCover_visual_url,_tmpAudio_source,_tmpAudio_url,_tmpAudio_name,_tmpReceiver_name,_tmpReceiver_name_from_contacts,_tmpReceiver_phone,_tmpCreated_at,_tmpActual_sent_time,_tmpStatus,_tmpSender_name,_tmpSender_phone,_tmpCustom_sender_name,_tmpGift_card_amount,_tmpGift_card_name,_tmpGift_card_shortlink,_tmpGift_card_transaction_id,_tmpGift_card_visual_url,_tmpIs_invite,_tmpIs_message_text_image,_tmpMessage_text,_tmpMessage_text_color,_tmpMessage_text_font,_tmpMessage_text_font_size,_tmpMessage_visual_height,_tmpMessage_visual_position_x,_tmpMessage_visual_position_y,_tmpMessage_visual_scale,_tmpMessage_visual_type,_tmpMessage_visual_url,_tmpMessage_visual_width,_tmpMessage_voice_url,_tmpReceiver_names_from_contacts,_tmpRecipients,_tmpScheduled_for,_tmpSuggested_galvetro_id,_tmpTime_to_create_card,_tmpVideo_muted,_tmpWeb_url,_tmpShould_cover_visual_loop,_tmpShould_message_visual_loop,_tmpGalvetro_uuid,_tmpCategory_slug,_tmpCategory_id,_tmpCardType,_tmpDownloadOrder,_tmpTag,_tmpSelectedGiftCard,_tmpSelectedGiftCardAmount,_tmpCoverPage,_tmpMessagePage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor even if decoding a row throws, leaving the pooled query held for the
          // next rerun.
          _cursor.close();
        }
      }

      // Releases the pooled query when the Callable is collected, after the LiveData is no longer
      // referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of cards with cardType 2 or 3, newest first. There is no sender/receiver test here,
   * so a type 3 card with equal ids, or with a NULL id, shows in this list but not in
   * getInboxCards.
   */
  @Override
  public LiveData<List<Card>> getSentCards() {
    // Ordered by the stored created_at text, descending, with NULL dates last, the same ordering
    // rule as the inbox.
    final String _sql = "select * from card where cardType in (2,3) order by created_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns after any committed card write, including deleteSentCards and deleteMyCards.
    return __db.getInvalidationTracker().createLiveData(new String[]{"card"}, false, new Callable<List<Card>>() {
      @Override
      public List<Card> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfCoverTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_color");
          final int _cursorIndexOfCoverTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_font");
          final int _cursorIndexOfCoverTextPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_x");
          final int _cursorIndexOfCoverTextPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_y");
          final int _cursorIndexOfCoverTextScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_scale");
          final int _cursorIndexOfCoverTextWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_width");
          final int _cursorIndexOfCoverThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_thumbnail");
          final int _cursorIndexOfCoverVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_height");
          final int _cursorIndexOfCoverVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_width");
          final int _cursorIndexOfCoverVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_x");
          final int _cursorIndexOfCoverVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_y");
          final int _cursorIndexOfCoverVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_scale");
          final int _cursorIndexOfCoverVisualSource = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_source");
          final int _cursorIndexOfCoverVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_type");
          final int _cursorIndexOfCoverVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_url");
          final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_source");
          final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
          final int _cursorIndexOfAudioName = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_name");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name");
          final int _cursorIndexOfReceiverNameFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name_from_contacts");
          final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_phone");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfActualSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_sent_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
          final int _cursorIndexOfSenderPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_phone");
          final int _cursorIndexOfCustomSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_sender_name");
          final int _cursorIndexOfGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_amount");
          final int _cursorIndexOfGiftCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_name");
          final int _cursorIndexOfGiftCardShortlink = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_shortlink");
          final int _cursorIndexOfGiftCardTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_transaction_id");
          final int _cursorIndexOfGiftCardVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_visual_url");
          final int _cursorIndexOfIsInvite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_invite");
          final int _cursorIndexOfIsMessageTextImage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_message_text_image");
          final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
          final int _cursorIndexOfMessageTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_color");
          final int _cursorIndexOfMessageTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font");
          final int _cursorIndexOfMessageTextFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font_size");
          final int _cursorIndexOfMessageVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_height");
          final int _cursorIndexOfMessageVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_x");
          final int _cursorIndexOfMessageVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_y");
          final int _cursorIndexOfMessageVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_scale");
          final int _cursorIndexOfMessageVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_type");
          final int _cursorIndexOfMessageVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_url");
          final int _cursorIndexOfMessageVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_width");
          final int _cursorIndexOfMessageVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_voice_url");
          final int _cursorIndexOfReceiverNamesFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_names_from_contacts");
          final int _cursorIndexOfRecipients = CursorUtil.getColumnIndexOrThrow(_cursor, "recipients");
          final int _cursorIndexOfScheduledFor = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_for");
          final int _cursorIndexOfSuggestedGalvetroId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggested_galvetro_id");
          final int _cursorIndexOfTimeToCreateCard = CursorUtil.getColumnIndexOrThrow(_cursor, "time_to_create_card");
          final int _cursorIndexOfVideoMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "video_muted");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfShouldCoverVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_cover_visual_loop");
          final int _cursorIndexOfShouldMessageVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_message_visual_loop");
          final int _cursorIndexOfGalvetroUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "galvetro_uuid");
          final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
          final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfSelectedGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCard");
          final int _cursorIndexOfSelectedGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCardAmount");
          final int _cursorIndexOfCoverPage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPage");
          final int _cursorIndexOfMessagePage = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePage");
          // An empty result gives an empty list.
          final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Card _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpSender_id;
            if (_cursor.isNull(_cursorIndexOfSenderId)) {
              _tmpSender_id = null;
            } else {
              _tmpSender_id = _cursor.getInt(_cursorIndexOfSenderId);
            }
            final Integer _tmpReceiver_id;
            if (_cursor.isNull(_cursorIndexOfReceiverId)) {
              _tmpReceiver_id = null;
            } else {
              _tmpReceiver_id = _cursor.getInt(_cursorIndexOfReceiverId);
            }
            final String _tmpCover_text;
            _tmpCover_text = _cursor.getString(_cursorIndexOfCoverText);
            final String _tmpCover_text_color;
            _tmpCover_text_color = _cursor.getString(_cursorIndexOfCoverTextColor);
            final String _tmpCover_text_font;
            _tmpCover_text_font = _cursor.getString(_cursorIndexOfCoverTextFont);
            final Float _tmpCover_text_position_x;
            if (_cursor.isNull(_cursorIndexOfCoverTextPositionX)) {
              _tmpCover_text_position_x = null;
            } else {
              _tmpCover_text_position_x = _cursor.getFloat(_cursorIndexOfCoverTextPositionX);
            }
            final Float _tmpCover_text_position_y;
            if (_cursor.isNull(_cursorIndexOfCoverTextPositionY)) {
              _tmpCover_text_position_y = null;
            } else {
              _tmpCover_text_position_y = _cursor.getFloat(_cursorIndexOfCoverTextPositionY);
            }
            final Float _tmpCover_text_scale;
            if (_cursor.isNull(_cursorIndexOfCoverTextScale)) {
              _tmpCover_text_scale = null;
            } else {
              _tmpCover_text_scale = _cursor.getFloat(_cursorIndexOfCoverTextScale);
            }
            final Float _tmpCover_text_width;
            if (_cursor.isNull(_cursorIndexOfCoverTextWidth)) {
              _tmpCover_text_width = null;
            } else {
              _tmpCover_text_width = _cursor.getFloat(_cursorIndexOfCoverTextWidth);
            }
            final String _tmpCover_thumbnail;
            _tmpCover_thumbnail = _cursor.getString(_cursorIndexOfCoverThumbnail);
            final Float _tmpCover_visual_height;
            if (_cursor.isNull(_cursorIndexOfCoverVisualHeight)) {
              _tmpCover_visual_height = null;
            } else {
              _tmpCover_visual_height = _cursor.getFloat(_cursorIndexOfCoverVisualHeight);
            }
            final Float _tmpCover_visual_width;
            if (_cursor.isNull(_cursorIndexOfCoverVisualWidth)) {
              _tmpCover_visual_width = null;
            } else {
              _tmpCover_visual_width = _cursor.getFloat(_cursorIndexOfCoverVisualWidth);
            }
            final Float _tmpCover_visual_position_x;
            if (_cursor.isNull(_cursorIndexOfCoverVisualPositionX)) {
              _tmpCover_visual_position_x = null;
            } else {
              _tmpCover_visual_position_x = _cursor.getFloat(_cursorIndexOfCoverVisualPositionX);
            }
            final Float _tmpCover_visual_position_y;
            if (_cursor.isNull(_cursorIndexOfCoverVisualPositionY)) {
              _tmpCover_visual_position_y = null;
            } else {
              _tmpCover_visual_position_y = _cursor.getFloat(_cursorIndexOfCoverVisualPositionY);
            }
            final Float _tmpCover_visual_scale;
            if (_cursor.isNull(_cursorIndexOfCoverVisualScale)) {
              _tmpCover_visual_scale = null;
            } else {
              _tmpCover_visual_scale = _cursor.getFloat(_cursorIndexOfCoverVisualScale);
            }
            final String _tmpCover_visual_source;
            _tmpCover_visual_source = _cursor.getString(_cursorIndexOfCoverVisualSource);
            final String _tmpCover_visual_type;
            _tmpCover_visual_type = _cursor.getString(_cursorIndexOfCoverVisualType);
            final String _tmpCover_visual_url;
            _tmpCover_visual_url = _cursor.getString(_cursorIndexOfCoverVisualUrl);
            final String _tmpAudio_source;
            _tmpAudio_source = _cursor.getString(_cursorIndexOfAudioSource);
            final String _tmpAudio_url;
            _tmpAudio_url = _cursor.getString(_cursorIndexOfAudioUrl);
            final String _tmpAudio_name;
            _tmpAudio_name = _cursor.getString(_cursorIndexOfAudioName);
            final String _tmpReceiver_name;
            _tmpReceiver_name = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpReceiver_name_from_contacts;
            _tmpReceiver_name_from_contacts = _cursor.getString(_cursorIndexOfReceiverNameFromContacts);
            final String _tmpReceiver_phone;
            _tmpReceiver_phone = _cursor.getString(_cursorIndexOfReceiverPhone);
            final Date _tmpCreated_at;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
            // The date is rebuilt through the shared DateConverter, matching the serialize call in
            // the Card adapter.
            _tmpCreated_at = __dateConverter.deserialize(_tmp);
            final Date _tmpActual_sent_time;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfActualSentTime);
            _tmpActual_sent_time = __dateConverter.deserialize(_tmp_1);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpSender_name;
            _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
            final String _tmpSender_phone;
            _tmpSender_phone = _cursor.getString(_cursorIndexOfSenderPhone);
            final String _tmpCustom_sender_name;
            _tmpCustom_sender_name = _cursor.getString(_cursorIndexOfCustomSenderName);
            final Float _tmpGift_card_amount;
            if (_cursor.isNull(_cursorIndexOfGiftCardAmount)) {
              _tmpGift_card_amount = null;
            } else {
              _tmpGift_card_amount = _cursor.getFloat(_cursorIndexOfGiftCardAmount);
            }
            final String _tmpGift_card_name;
            _tmpGift_card_name = _cursor.getString(_cursorIndexOfGiftCardName);
            final String _tmpGift_card_shortlink;
            _tmpGift_card_shortlink = _cursor.getString(_cursorIndexOfGiftCardShortlink);
            final Integer _tmpGift_card_transaction_id;
            if (_cursor.isNull(_cursorIndexOfGiftCardTransactionId)) {
              _tmpGift_card_transaction_id = null;
            } else {
              _tmpGift_card_transaction_id = _cursor.getInt(_cursorIndexOfGiftCardTransactionId);
            }
            final String _tmpGift_card_visual_url;
            _tmpGift_card_visual_url = _cursor.getString(_cursorIndexOfGiftCardVisualUrl);
            final Boolean _tmpIs_invite;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsInvite)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsInvite);
            }
            if (_tmp_2 == null) {
              _tmpIs_invite = null;
            } else {
              _tmpIs_invite = _tmp_2 != 0;
            }
            final Boolean _tmpIs_message_text_image;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsMessageTextImage)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsMessageTextImage);
            }
            if (_tmp_3 == null) {
              _tmpIs_message_text_image = null;
            } else {
              _tmpIs_message_text_image = _tmp_3 != 0;
            }
            final String _tmpMessage_text;
            _tmpMessage_text = _cursor.getString(_cursorIndexOfMessageText);
            final String _tmpMessage_text_color;
            _tmpMessage_text_color = _cursor.getString(_cursorIndexOfMessageTextColor);
            final String _tmpMessage_text_font;
            _tmpMessage_text_font = _cursor.getString(_cursorIndexOfMessageTextFont);
            final Float _tmpMessage_text_font_size;
            if (_cursor.isNull(_cursorIndexOfMessageTextFontSize)) {
              _tmpMessage_text_font_size = null;
            } else {
              _tmpMessage_text_font_size = _cursor.getFloat(_cursorIndexOfMessageTextFontSize);
            }
            final Float _tmpMessage_visual_height;
            if (_cursor.isNull(_cursorIndexOfMessageVisualHeight)) {
              _tmpMessage_visual_height = null;
            } else {
              _tmpMessage_visual_height = _cursor.getFloat(_cursorIndexOfMessageVisualHeight);
            }
            final Float _tmpMessage_visual_position_x;
            if (_cursor.isNull(_cursorIndexOfMessageVisualPositionX)) {
              _tmpMessage_visual_position_x = null;
            } else {
              _tmpMessage_visual_position_x = _cursor.getFloat(_cursorIndexOfMessageVisualPositionX);
            }
            final Float _tmpMessage_visual_position_y;
            if (_cursor.isNull(_cursorIndexOfMessageVisualPositionY)) {
              _tmpMessage_visual_position_y = null;
            } else {
              _tmpMessage_visual_position_y = _cursor.getFloat(_cursorIndexOfMessageVisualPositionY);
            }
            final Float _tmpMessage_visual_scale;
            if (_cursor.isNull(_cursorIndexOfMessageVisualScale)) {
              _tmpMessage_visual_scale = null;
            } else {
              _tmpMessage_visual_scale = _cursor.getFloat(_cursorIndexOfMessageVisualScale);
            }
            final String _tmpMessage_visual_type;
            _tmpMessage_visual_type = _cursor.getString(_cursorIndexOfMessageVisualType);
            final String _tmpMessage_visual_url;
            _tmpMessage_visual_url = _cursor.getString(_cursorIndexOfMessageVisualUrl);
            final Float _tmpMessage_visual_width;
            if (_cursor.isNull(_cursorIndexOfMessageVisualWidth)) {
              _tmpMessage_visual_width = null;
            } else {
              _tmpMessage_visual_width = _cursor.getFloat(_cursorIndexOfMessageVisualWidth);
            }
            final String _tmpMessage_voice_url;
            _tmpMessage_voice_url = _cursor.getString(_cursorIndexOfMessageVoiceUrl);
            final String _tmpReceiver_names_from_contacts;
            _tmpReceiver_names_from_contacts = _cursor.getString(_cursorIndexOfReceiverNamesFromContacts);
            final String _tmpRecipients;
            _tmpRecipients = _cursor.getString(_cursorIndexOfRecipients);
            final Date _tmpScheduled_for;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfScheduledFor);
            _tmpScheduled_for = __dateConverter.deserialize(_tmp_4);
            final Integer _tmpSuggested_galvetro_id;
            if (_cursor.isNull(_cursorIndexOfSuggestedGalvetroId)) {
              _tmpSuggested_galvetro_id = null;
            } else {
              _tmpSuggested_galvetro_id = _cursor.getInt(_cursorIndexOfSuggestedGalvetroId);
            }
            final Integer _tmpTime_to_create_card;
            if (_cursor.isNull(_cursorIndexOfTimeToCreateCard)) {
              _tmpTime_to_create_card = null;
            } else {
              _tmpTime_to_create_card = _cursor.getInt(_cursorIndexOfTimeToCreateCard);
            }
            final Boolean _tmpVideo_muted;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoMuted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfVideoMuted);
            }
            if (_tmp_5 == null) {
              _tmpVideo_muted = null;
            } else {
              _tmpVideo_muted = _tmp_5 != 0;
            }
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final Boolean _tmpShould_cover_visual_loop;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfShouldCoverVisualLoop)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfShouldCoverVisualLoop);
            }
            if (_tmp_6 == null) {
              _tmpShould_cover_visual_loop = null;
            } else {
              _tmpShould_cover_visual_loop = _tmp_6 != 0;
            }
            final Boolean _tmpShould_message_visual_loop;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfShouldMessageVisualLoop)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfShouldMessageVisualLoop);
            }
            if (_tmp_7 == null) {
              _tmpShould_message_visual_loop = null;
            } else {
              _tmpShould_message_visual_loop = _tmp_7 != 0;
            }
            final String _tmpGalvetro_uuid;
            _tmpGalvetro_uuid = _cursor.getString(_cursorIndexOfGalvetroUuid);
            final String _tmpCategory_slug;
            _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
            final Integer _tmpCategory_id;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategory_id = null;
            } else {
              _tmpCategory_id = _cursor.getInt(_cursorIndexOfCategoryId);
            }
            final Integer _tmpCardType;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmpCardType = null;
            } else {
              // cardType is read back as 2 or 3 for rows from this query, but still goes through
              // the boxed null check used by every Card read.
              _tmpCardType = _cursor.getInt(_cursorIndexOfCardType);
            }
            final Integer _tmpDownloadOrder;
            if (_cursor.isNull(_cursorIndexOfDownloadOrder)) {
              _tmpDownloadOrder = null;
            } else {
              _tmpDownloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
            }
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final GiftCard _tmpSelectedGiftCard;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfSelectedGiftCard);
            _tmpSelectedGiftCard = __jSONTypeConverters.toGiftCard(_tmp_8);
            final Float _tmpSelectedGiftCardAmount;
            if (_cursor.isNull(_cursorIndexOfSelectedGiftCardAmount)) {
              _tmpSelectedGiftCardAmount = null;
            } else {
              _tmpSelectedGiftCardAmount = _cursor.getFloat(_cursorIndexOfSelectedGiftCardAmount);
            }
            final PageModel _tmpCoverPage;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfCoverPage);
            _tmpCoverPage = __jSONTypeConverters.toPageModel(_tmp_9);
            final PageModel _tmpMessagePage;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfMessagePage);
            _tmpMessagePage = __jSONTypeConverters.toPageModel(_tmp_10);
            // The same positional construction as the other Card lists. A change to the Card
            // constructor must be applied to every one of them.
            _item = new Card(_tmpId,_tmpSender_id,_tmpReceiver_id,_tmpCover_text,_tmpCover_text_color,_tmpCover_text_font,_tmpCover_text_position_x,_tmpCover_text_position_y,_tmpCover_text_scale,_tmpCover_text_width,_tmpCover_thumbnail,_tmpCover_visual_height,_tmpCover_visual_width,_tmpCover_visual_position_x,_tmpCover_visual_position_y,_tmpCover_visual_scale,_tmpCover_visual_source,_tmpCover_visual_type,_tmpCover_visual_url,_tmpAudio_source,_tmpAudio_url,_tmpAudio_name,_tmpReceiver_name,_tmpReceiver_name_from_contacts,_tmpReceiver_phone,_tmpCreated_at,_tmpActual_sent_time,_tmpStatus,_tmpSender_name,_tmpSender_phone,_tmpCustom_sender_name,_tmpGift_card_amount,_tmpGift_card_name,_tmpGift_card_shortlink,_tmpGift_card_transaction_id,_tmpGift_card_visual_url,_tmpIs_invite,_tmpIs_message_text_image,_tmpMessage_text,_tmpMessage_text_color,_tmpMessage_text_font,_tmpMessage_text_font_size,_tmpMessage_visual_height,_tmpMessage_visual_position_x,_tmpMessage_visual_position_y,_tmpMessage_visual_scale,_tmpMessage_visual_type,_tmpMessage_visual_url,_tmpMessage_visual_width,_tmpMessage_voice_url,_tmpReceiver_names_from_contacts,_tmpRecipients,_tmpScheduled_for,_tmpSuggested_galvetro_id,_tmpTime_to_create_card,_tmpVideo_muted,_tmpWeb_url,_tmpShould_cover_visual_loop,_tmpShould_message_visual_loop,_tmpGalvetro_uuid,_tmpCategory_slug,_tmpCategory_id,_tmpCardType,_tmpDownloadOrder,_tmpTag,_tmpSelectedGiftCard,_tmpSelectedGiftCardAmount,_tmpCoverPage,_tmpMessagePage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, and the pooled query is kept until finalize.
          _cursor.close();
        }
      }

      // Releases the pooled query on collection of the Callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of a single category matched by slug, or null when none matches. It emits null after
   * the row is deleted and the new row after a replace.
   */
  @Override
  public LiveData<Category> getCategoryBySlug(final String category_slug) {
    // limit 1 stops after the first match. If several rows share a slug, the query does not define
    // which one is returned.
    final String _sql = "select * from category where category_slug = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null slug binds NULL, and = NULL never matches, so the LiveData then always emits null.
    if (category_slug == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category_slug);
    }
    // Observes the category table, so it reruns after insertCategories even when this slug was not
    // touched.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<Category>() {
      @Override
      public Category call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final int _cursorIndexOfParentCategoryNames = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_category_names");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final Category _result;
          // moveToFirst is false on no match, which leads to the null result instead of a read
          // past the end.
          if(_cursor.moveToFirst()) {
            final String _tmpCategory_slug;
            _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
            final String _tmpCategory_name;
            _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
            final String _tmpIcon_url;
            _tmpIcon_url = _cursor.getString(_cursorIndexOfIconUrl);
            final String _tmpParent_category_names;
            _tmpParent_category_names = _cursor.getString(_cursorIndexOfParentCategoryNames);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            // Maps the five columns in the same order as the list queries do.
            _result = new Category(_tmpCategory_slug,_tmpCategory_name,_tmpIcon_url,_tmpParent_category_names,_tmpTag);
          } else {
            // null here means no category with that slug, and observers must treat it as that.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the one-argument pooled query when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking lookup of one category by slug on the caller's thread. It returns null for no match
   * or a null slug, and it releases its pooled query before returning.
   */
  @Override
  public Category getCategoryBySlugSync(final String category_slug) {
    final String _sql = "select * from category where category_slug = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category_slug == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category_slug);
    }
    // The bound query is acquired before this check runs, which is the order the other Sync
    // methods use too.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfParentCategoryNames = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_category_names");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final Category _result;
      // Reads only the first row, matching the limit 1 in the SQL.
      if(_cursor.moveToFirst()) {
        final String _tmpCategory_slug;
        _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
        final String _tmpCategory_name;
        _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
        final String _tmpIcon_url;
        _tmpIcon_url = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpParent_category_names;
        _tmpParent_category_names = _cursor.getString(_cursorIndexOfParentCategoryNames);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _result = new Category(_tmpCategory_slug,_tmpCategory_name,_tmpIcon_url,_tmpParent_category_names,_tmpTag);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing in finally returns the pooled query even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData of the card with the given id, or null when none exists. It emits null after
   * deleteCardById or clearDrafts removes that row.
   */
  @Override
  public LiveData<Card> getCard(final int cardId) {
    // There is no limit clause, but only the first row is read through moveToFirst. With a unique
    // id at most one row matches anyway.
    final String _sql = "select * from card where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding. Negative ids bind as they are, so negative-id
    // rows can be observed too.
    _statement.bindLong(_argIndex, cardId);
    // Reruns after every committed card write, not only writes to this id.
    return __db.getInvalidationTracker().createLiveData(new String[]{"card"}, false, new Callable<Card>() {
      @Override
      public Card call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfCoverTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_color");
          final int _cursorIndexOfCoverTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_font");
          final int _cursorIndexOfCoverTextPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_x");
          final int _cursorIndexOfCoverTextPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_y");
          final int _cursorIndexOfCoverTextScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_scale");
          final int _cursorIndexOfCoverTextWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_width");
          final int _cursorIndexOfCoverThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_thumbnail");
          final int _cursorIndexOfCoverVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_height");
          final int _cursorIndexOfCoverVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_width");
          final int _cursorIndexOfCoverVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_x");
          final int _cursorIndexOfCoverVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_y");
          final int _cursorIndexOfCoverVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_scale");
          final int _cursorIndexOfCoverVisualSource = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_source");
          final int _cursorIndexOfCoverVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_type");
          final int _cursorIndexOfCoverVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_url");
          final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_source");
          final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
          final int _cursorIndexOfAudioName = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_name");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name");
          final int _cursorIndexOfReceiverNameFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name_from_contacts");
          final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_phone");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfActualSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_sent_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
          final int _cursorIndexOfSenderPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_phone");
          final int _cursorIndexOfCustomSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_sender_name");
          final int _cursorIndexOfGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_amount");
          final int _cursorIndexOfGiftCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_name");
          final int _cursorIndexOfGiftCardShortlink = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_shortlink");
          final int _cursorIndexOfGiftCardTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_transaction_id");
          final int _cursorIndexOfGiftCardVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_visual_url");
          final int _cursorIndexOfIsInvite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_invite");
          final int _cursorIndexOfIsMessageTextImage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_message_text_image");
          final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
          final int _cursorIndexOfMessageTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_color");
          final int _cursorIndexOfMessageTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font");
          final int _cursorIndexOfMessageTextFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font_size");
          final int _cursorIndexOfMessageVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_height");
          final int _cursorIndexOfMessageVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_x");
          final int _cursorIndexOfMessageVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_y");
          final int _cursorIndexOfMessageVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_scale");
          final int _cursorIndexOfMessageVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_type");
          final int _cursorIndexOfMessageVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_url");
          final int _cursorIndexOfMessageVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_width");
          final int _cursorIndexOfMessageVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_voice_url");
          final int _cursorIndexOfReceiverNamesFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_names_from_contacts");
          final int _cursorIndexOfRecipients = CursorUtil.getColumnIndexOrThrow(_cursor, "recipients");
          final int _cursorIndexOfScheduledFor = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_for");
          final int _cursorIndexOfSuggestedGalvetroId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggested_galvetro_id");
          final int _cursorIndexOfTimeToCreateCard = CursorUtil.getColumnIndexOrThrow(_cursor, "time_to_create_card");
          final int _cursorIndexOfVideoMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "video_muted");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfShouldCoverVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_cover_visual_loop");
          final int _cursorIndexOfShouldMessageVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_message_visual_loop");
          final int _cursorIndexOfGalvetroUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "galvetro_uuid");
          final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
          final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfSelectedGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCard");
          final int _cursorIndexOfSelectedGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCardAmount");
          final int _cursorIndexOfCoverPage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPage");
          final int _cursorIndexOfMessagePage = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePage");
          final Card _result;
          // No row skips to the null result, which observers receive as the card being gone.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpSender_id;
            if (_cursor.isNull(_cursorIndexOfSenderId)) {
              _tmpSender_id = null;
            } else {
              _tmpSender_id = _cursor.getInt(_cursorIndexOfSenderId);
            }
            final Integer _tmpReceiver_id;
            if (_cursor.isNull(_cursorIndexOfReceiverId)) {
              _tmpReceiver_id = null;
            } else {
              _tmpReceiver_id = _cursor.getInt(_cursorIndexOfReceiverId);
            }
            final String _tmpCover_text;
            _tmpCover_text = _cursor.getString(_cursorIndexOfCoverText);
            final String _tmpCover_text_color;
            _tmpCover_text_color = _cursor.getString(_cursorIndexOfCoverTextColor);
            final String _tmpCover_text_font;
            _tmpCover_text_font = _cursor.getString(_cursorIndexOfCoverTextFont);
            final Float _tmpCover_text_position_x;
            if (_cursor.isNull(_cursorIndexOfCoverTextPositionX)) {
              _tmpCover_text_position_x = null;
            } else {
              _tmpCover_text_position_x = _cursor.getFloat(_cursorIndexOfCoverTextPositionX);
            }
            final Float _tmpCover_text_position_y;
            if (_cursor.isNull(_cursorIndexOfCoverTextPositionY)) {
              _tmpCover_text_position_y = null;
            } else {
              _tmpCover_text_position_y = _cursor.getFloat(_cursorIndexOfCoverTextPositionY);
            }
            final Float _tmpCover_text_scale;
            if (_cursor.isNull(_cursorIndexOfCoverTextScale)) {
              _tmpCover_text_scale = null;
            } else {
              _tmpCover_text_scale = _cursor.getFloat(_cursorIndexOfCoverTextScale);
            }
            final Float _tmpCover_text_width;
            if (_cursor.isNull(_cursorIndexOfCoverTextWidth)) {
              _tmpCover_text_width = null;
            } else {
              _tmpCover_text_width = _cursor.getFloat(_cursorIndexOfCoverTextWidth);
            }
            final String _tmpCover_thumbnail;
            _tmpCover_thumbnail = _cursor.getString(_cursorIndexOfCoverThumbnail);
            final Float _tmpCover_visual_height;
            if (_cursor.isNull(_cursorIndexOfCoverVisualHeight)) {
              _tmpCover_visual_height = null;
            } else {
              _tmpCover_visual_height = _cursor.getFloat(_cursorIndexOfCoverVisualHeight);
            }
            final Float _tmpCover_visual_width;
            if (_cursor.isNull(_cursorIndexOfCoverVisualWidth)) {
              _tmpCover_visual_width = null;
            } else {
              _tmpCover_visual_width = _cursor.getFloat(_cursorIndexOfCoverVisualWidth);
            }
            final Float _tmpCover_visual_position_x;
            if (_cursor.isNull(_cursorIndexOfCoverVisualPositionX)) {
              _tmpCover_visual_position_x = null;
            } else {
              _tmpCover_visual_position_x = _cursor.getFloat(_cursorIndexOfCoverVisualPositionX);
            }
            final Float _tmpCover_visual_position_y;
            if (_cursor.isNull(_cursorIndexOfCoverVisualPositionY)) {
              _tmpCover_visual_position_y = null;
            } else {
              _tmpCover_visual_position_y = _cursor.getFloat(_cursorIndexOfCoverVisualPositionY);
            }
            final Float _tmpCover_visual_scale;
            if (_cursor.isNull(_cursorIndexOfCoverVisualScale)) {
              _tmpCover_visual_scale = null;
            } else {
              _tmpCover_visual_scale = _cursor.getFloat(_cursorIndexOfCoverVisualScale);
            }
            final String _tmpCover_visual_source;
            _tmpCover_visual_source = _cursor.getString(_cursorIndexOfCoverVisualSource);
            final String _tmpCover_visual_type;
            _tmpCover_visual_type = _cursor.getString(_cursorIndexOfCoverVisualType);
            final String _tmpCover_visual_url;
            _tmpCover_visual_url = _cursor.getString(_cursorIndexOfCoverVisualUrl);
            final String _tmpAudio_source;
            _tmpAudio_source = _cursor.getString(_cursorIndexOfAudioSource);
            final String _tmpAudio_url;
            _tmpAudio_url = _cursor.getString(_cursorIndexOfAudioUrl);
            final String _tmpAudio_name;
            _tmpAudio_name = _cursor.getString(_cursorIndexOfAudioName);
            final String _tmpReceiver_name;
            _tmpReceiver_name = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpReceiver_name_from_contacts;
            _tmpReceiver_name_from_contacts = _cursor.getString(_cursorIndexOfReceiverNameFromContacts);
            final String _tmpReceiver_phone;
            _tmpReceiver_phone = _cursor.getString(_cursorIndexOfReceiverPhone);
            final Date _tmpCreated_at;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
            _tmpCreated_at = __dateConverter.deserialize(_tmp);
            final Date _tmpActual_sent_time;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfActualSentTime);
            _tmpActual_sent_time = __dateConverter.deserialize(_tmp_1);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpSender_name;
            _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
            final String _tmpSender_phone;
            _tmpSender_phone = _cursor.getString(_cursorIndexOfSenderPhone);
            final String _tmpCustom_sender_name;
            _tmpCustom_sender_name = _cursor.getString(_cursorIndexOfCustomSenderName);
            final Float _tmpGift_card_amount;
            if (_cursor.isNull(_cursorIndexOfGiftCardAmount)) {
              _tmpGift_card_amount = null;
            } else {
              _tmpGift_card_amount = _cursor.getFloat(_cursorIndexOfGiftCardAmount);
            }
            final String _tmpGift_card_name;
            _tmpGift_card_name = _cursor.getString(_cursorIndexOfGiftCardName);
            final String _tmpGift_card_shortlink;
            _tmpGift_card_shortlink = _cursor.getString(_cursorIndexOfGiftCardShortlink);
            final Integer _tmpGift_card_transaction_id;
            if (_cursor.isNull(_cursorIndexOfGiftCardTransactionId)) {
              _tmpGift_card_transaction_id = null;
            } else {
              _tmpGift_card_transaction_id = _cursor.getInt(_cursorIndexOfGiftCardTransactionId);
            }
            final String _tmpGift_card_visual_url;
            _tmpGift_card_visual_url = _cursor.getString(_cursorIndexOfGiftCardVisualUrl);
            final Boolean _tmpIs_invite;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsInvite)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsInvite);
            }
            if (_tmp_2 == null) {
              _tmpIs_invite = null;
            } else {
              _tmpIs_invite = _tmp_2 != 0;
            }
            final Boolean _tmpIs_message_text_image;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsMessageTextImage)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsMessageTextImage);
            }
            if (_tmp_3 == null) {
              _tmpIs_message_text_image = null;
            } else {
              _tmpIs_message_text_image = _tmp_3 != 0;
            }
            final String _tmpMessage_text;
            _tmpMessage_text = _cursor.getString(_cursorIndexOfMessageText);
            final String _tmpMessage_text_color;
            _tmpMessage_text_color = _cursor.getString(_cursorIndexOfMessageTextColor);
            final String _tmpMessage_text_font;
            _tmpMessage_text_font = _cursor.getString(_cursorIndexOfMessageTextFont);
            final Float _tmpMessage_text_font_size;
            if (_cursor.isNull(_cursorIndexOfMessageTextFontSize)) {
              _tmpMessage_text_font_size = null;
            } else {
              _tmpMessage_text_font_size = _cursor.getFloat(_cursorIndexOfMessageTextFontSize);
            }
            final Float _tmpMessage_visual_height;
            if (_cursor.isNull(_cursorIndexOfMessageVisualHeight)) {
              _tmpMessage_visual_height = null;
            } else {
              _tmpMessage_visual_height = _cursor.getFloat(_cursorIndexOfMessageVisualHeight);
            }
            final Float _tmpMessage_visual_position_x;
            if (_cursor.isNull(_cursorIndexOfMessageVisualPositionX)) {
              _tmpMessage_visual_position_x = null;
            } else {
              _tmpMessage_visual_position_x = _cursor.getFloat(_cursorIndexOfMessageVisualPositionX);
            }
            final Float _tmpMessage_visual_position_y;
            if (_cursor.isNull(_cursorIndexOfMessageVisualPositionY)) {
              _tmpMessage_visual_position_y = null;
            } else {
              _tmpMessage_visual_position_y = _cursor.getFloat(_cursorIndexOfMessageVisualPositionY);
            }
            final Float _tmpMessage_visual_scale;
            if (_cursor.isNull(_cursorIndexOfMessageVisualScale)) {
              _tmpMessage_visual_scale = null;
            } else {
              _tmpMessage_visual_scale = _cursor.getFloat(_cursorIndexOfMessageVisualScale);
            }
            final String _tmpMessage_visual_type;
            _tmpMessage_visual_type = _cursor.getString(_cursorIndexOfMessageVisualType);
            final String _tmpMessage_visual_url;
            _tmpMessage_visual_url = _cursor.getString(_cursorIndexOfMessageVisualUrl);
            final Float _tmpMessage_visual_width;
            if (_cursor.isNull(_cursorIndexOfMessageVisualWidth)) {
              _tmpMessage_visual_width = null;
            } else {
              _tmpMessage_visual_width = _cursor.getFloat(_cursorIndexOfMessageVisualWidth);
            }
            final String _tmpMessage_voice_url;
            _tmpMessage_voice_url = _cursor.getString(_cursorIndexOfMessageVoiceUrl);
            final String _tmpReceiver_names_from_contacts;
            _tmpReceiver_names_from_contacts = _cursor.getString(_cursorIndexOfReceiverNamesFromContacts);
            final String _tmpRecipients;
            _tmpRecipients = _cursor.getString(_cursorIndexOfRecipients);
            final Date _tmpScheduled_for;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfScheduledFor);
            _tmpScheduled_for = __dateConverter.deserialize(_tmp_4);
            final Integer _tmpSuggested_galvetro_id;
            if (_cursor.isNull(_cursorIndexOfSuggestedGalvetroId)) {
              _tmpSuggested_galvetro_id = null;
            } else {
              _tmpSuggested_galvetro_id = _cursor.getInt(_cursorIndexOfSuggestedGalvetroId);
            }
            final Integer _tmpTime_to_create_card;
            if (_cursor.isNull(_cursorIndexOfTimeToCreateCard)) {
              _tmpTime_to_create_card = null;
            } else {
              _tmpTime_to_create_card = _cursor.getInt(_cursorIndexOfTimeToCreateCard);
            }
            final Boolean _tmpVideo_muted;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoMuted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfVideoMuted);
            }
            if (_tmp_5 == null) {
              _tmpVideo_muted = null;
            } else {
              _tmpVideo_muted = _tmp_5 != 0;
            }
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final Boolean _tmpShould_cover_visual_loop;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfShouldCoverVisualLoop)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfShouldCoverVisualLoop);
            }
            if (_tmp_6 == null) {
              _tmpShould_cover_visual_loop = null;
            } else {
              _tmpShould_cover_visual_loop = _tmp_6 != 0;
            }
            final Boolean _tmpShould_message_visual_loop;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfShouldMessageVisualLoop)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfShouldMessageVisualLoop);
            }
            if (_tmp_7 == null) {
              _tmpShould_message_visual_loop = null;
            } else {
              _tmpShould_message_visual_loop = _tmp_7 != 0;
            }
            final String _tmpGalvetro_uuid;
            _tmpGalvetro_uuid = _cursor.getString(_cursorIndexOfGalvetroUuid);
            final String _tmpCategory_slug;
            _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
            final Integer _tmpCategory_id;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategory_id = null;
            } else {
              _tmpCategory_id = _cursor.getInt(_cursorIndexOfCategoryId);
            }
            final Integer _tmpCardType;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmpCardType = null;
            } else {
              _tmpCardType = _cursor.getInt(_cursorIndexOfCardType);
            }
            final Integer _tmpDownloadOrder;
            if (_cursor.isNull(_cursorIndexOfDownloadOrder)) {
              _tmpDownloadOrder = null;
            } else {
              _tmpDownloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
            }
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final GiftCard _tmpSelectedGiftCard;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfSelectedGiftCard);
            // The gift card is rebuilt the same way as in the list queries.
            _tmpSelectedGiftCard = __jSONTypeConverters.toGiftCard(_tmp_8);
            final Float _tmpSelectedGiftCardAmount;
            if (_cursor.isNull(_cursorIndexOfSelectedGiftCardAmount)) {
              _tmpSelectedGiftCardAmount = null;
            } else {
              _tmpSelectedGiftCardAmount = _cursor.getFloat(_cursorIndexOfSelectedGiftCardAmount);
            }
            final PageModel _tmpCoverPage;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfCoverPage);
            _tmpCoverPage = __jSONTypeConverters.toPageModel(_tmp_9);
            final PageModel _tmpMessagePage;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfMessagePage);
            _tmpMessagePage = __jSONTypeConverters.toPageModel(_tmp_10);
            // Builds the single result with the same 69-argument order as the list queries.
            _result = new Card(_tmpId,_tmpSender_id,_tmpReceiver_id,_tmpCover_text,_tmpCover_text_color,_tmpCover_text_font,_tmpCover_text_position_x,_tmpCover_text_position_y,_tmpCover_text_scale,_tmpCover_text_width,_tmpCover_thumbnail,_tmpCover_visual_height,_tmpCover_visual_width,_tmpCover_visual_position_x,_tmpCover_visual_position_y,_tmpCover_visual_scale,_tmpCover_visual_source,_tmpCover_visual_type,_tmpCover_visual_url,_tmpAudio_source,_tmpAudio_url,_tmpAudio_name,_tmpReceiver_name,_tmpReceiver_name_from_contacts,_tmpReceiver_phone,_tmpCreated_at,_tmpActual_sent_time,_tmpStatus,_tmpSender_name,_tmpSender_phone,_tmpCustom_sender_name,_tmpGift_card_amount,_tmpGift_card_name,_tmpGift_card_shortlink,_tmpGift_card_transaction_id,_tmpGift_card_visual_url,_tmpIs_invite,_tmpIs_message_text_image,_tmpMessage_text,_tmpMessage_text_color,_tmpMessage_text_font,_tmpMessage_text_font_size,_tmpMessage_visual_height,_tmpMessage_visual_position_x,_tmpMessage_visual_position_y,_tmpMessage_visual_scale,_tmpMessage_visual_type,_tmpMessage_visual_url,_tmpMessage_visual_width,_tmpMessage_voice_url,_tmpReceiver_names_from_contacts,_tmpRecipients,_tmpScheduled_for,_tmpSuggested_galvetro_id,_tmpTime_to_create_card,_tmpVideo_muted,_tmpWeb_url,_tmpShould_cover_visual_loop,_tmpShould_message_visual_loop,_tmpGalvetro_uuid,_tmpCategory_slug,_tmpCategory_id,_tmpCardType,_tmpDownloadOrder,_tmpTag,_tmpSelectedGiftCard,_tmpSelectedGiftCardAmount,_tmpCoverPage,_tmpMessagePage);
          } else {
            // null signals that no card with this id exists.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally, and the query stays held until finalize.
          _cursor.close();
        }
      }

      // Releases the bound pooled query when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking version of getCard, run on the caller's thread. It returns null when no row has this
   * id.
   */
  @Override
  public Card getCardSync(final int cardId) {
    final String _sql = "select * from card where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the id as a long, the same as getCard.
    _statement.bindLong(_argIndex, cardId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
      final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
      final int _cursorIndexOfCoverTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_color");
      final int _cursorIndexOfCoverTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_font");
      final int _cursorIndexOfCoverTextPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_x");
      final int _cursorIndexOfCoverTextPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_position_y");
      final int _cursorIndexOfCoverTextScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_scale");
      final int _cursorIndexOfCoverTextWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text_width");
      final int _cursorIndexOfCoverThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_thumbnail");
      final int _cursorIndexOfCoverVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_height");
      final int _cursorIndexOfCoverVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_width");
      final int _cursorIndexOfCoverVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_x");
      final int _cursorIndexOfCoverVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_position_y");
      final int _cursorIndexOfCoverVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_scale");
      final int _cursorIndexOfCoverVisualSource = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_source");
      final int _cursorIndexOfCoverVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_type");
      final int _cursorIndexOfCoverVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_visual_url");
      final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_source");
      final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
      final int _cursorIndexOfAudioName = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_name");
      final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name");
      final int _cursorIndexOfReceiverNameFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name_from_contacts");
      final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_phone");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfActualSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_sent_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
      final int _cursorIndexOfSenderPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_phone");
      final int _cursorIndexOfCustomSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_sender_name");
      final int _cursorIndexOfGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_amount");
      final int _cursorIndexOfGiftCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_name");
      final int _cursorIndexOfGiftCardShortlink = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_shortlink");
      final int _cursorIndexOfGiftCardTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_transaction_id");
      final int _cursorIndexOfGiftCardVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_card_visual_url");
      final int _cursorIndexOfIsInvite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_invite");
      final int _cursorIndexOfIsMessageTextImage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_message_text_image");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMessageTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_color");
      final int _cursorIndexOfMessageTextFont = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font");
      final int _cursorIndexOfMessageTextFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text_font_size");
      final int _cursorIndexOfMessageVisualHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_height");
      final int _cursorIndexOfMessageVisualPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_x");
      final int _cursorIndexOfMessageVisualPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_position_y");
      final int _cursorIndexOfMessageVisualScale = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_scale");
      final int _cursorIndexOfMessageVisualType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_type");
      final int _cursorIndexOfMessageVisualUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_url");
      final int _cursorIndexOfMessageVisualWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "message_visual_width");
      final int _cursorIndexOfMessageVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_voice_url");
      final int _cursorIndexOfReceiverNamesFromContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_names_from_contacts");
      final int _cursorIndexOfRecipients = CursorUtil.getColumnIndexOrThrow(_cursor, "recipients");
      final int _cursorIndexOfScheduledFor = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_for");
      final int _cursorIndexOfSuggestedGalvetroId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggested_galvetro_id");
      final int _cursorIndexOfTimeToCreateCard = CursorUtil.getColumnIndexOrThrow(_cursor, "time_to_create_card");
      final int _cursorIndexOfVideoMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "video_muted");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
      final int _cursorIndexOfShouldCoverVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_cover_visual_loop");
      final int _cursorIndexOfShouldMessageVisualLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "should_message_visual_loop");
      final int _cursorIndexOfGalvetroUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "galvetro_uuid");
      final int _cursorIndexOfCategorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "category_slug");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfSelectedGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCard");
      final int _cursorIndexOfSelectedGiftCardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedGiftCardAmount");
      final int _cursorIndexOfCoverPage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPage");
      final int _cursorIndexOfMessagePage = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePage");
      final Card _result;
      // Only the first row is read. Any further rows with the same id would be ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpSender_id;
        if (_cursor.isNull(_cursorIndexOfSenderId)) {
          _tmpSender_id = null;
        } else {
          _tmpSender_id = _cursor.getInt(_cursorIndexOfSenderId);
        }
        final Integer _tmpReceiver_id;
        if (_cursor.isNull(_cursorIndexOfReceiverId)) {
          _tmpReceiver_id = null;
        } else {
          _tmpReceiver_id = _cursor.getInt(_cursorIndexOfReceiverId);
        }
        final String _tmpCover_text;
        _tmpCover_text = _cursor.getString(_cursorIndexOfCoverText);
        final String _tmpCover_text_color;
        _tmpCover_text_color = _cursor.getString(_cursorIndexOfCoverTextColor);
        final String _tmpCover_text_font;
        _tmpCover_text_font = _cursor.getString(_cursorIndexOfCoverTextFont);
        final Float _tmpCover_text_position_x;
        if (_cursor.isNull(_cursorIndexOfCoverTextPositionX)) {
          _tmpCover_text_position_x = null;
        } else {
          _tmpCover_text_position_x = _cursor.getFloat(_cursorIndexOfCoverTextPositionX);
        }
        final Float _tmpCover_text_position_y;
        if (_cursor.isNull(_cursorIndexOfCoverTextPositionY)) {
          _tmpCover_text_position_y = null;
        } else {
          _tmpCover_text_position_y = _cursor.getFloat(_cursorIndexOfCoverTextPositionY);
        }
        final Float _tmpCover_text_scale;
        if (_cursor.isNull(_cursorIndexOfCoverTextScale)) {
          _tmpCover_text_scale = null;
        } else {
          _tmpCover_text_scale = _cursor.getFloat(_cursorIndexOfCoverTextScale);
        }
        final Float _tmpCover_text_width;
        if (_cursor.isNull(_cursorIndexOfCoverTextWidth)) {
          _tmpCover_text_width = null;
        } else {
          _tmpCover_text_width = _cursor.getFloat(_cursorIndexOfCoverTextWidth);
        }
        final String _tmpCover_thumbnail;
        _tmpCover_thumbnail = _cursor.getString(_cursorIndexOfCoverThumbnail);
        final Float _tmpCover_visual_height;
        if (_cursor.isNull(_cursorIndexOfCoverVisualHeight)) {
          _tmpCover_visual_height = null;
        } else {
          _tmpCover_visual_height = _cursor.getFloat(_cursorIndexOfCoverVisualHeight);
        }
        final Float _tmpCover_visual_width;
        if (_cursor.isNull(_cursorIndexOfCoverVisualWidth)) {
          _tmpCover_visual_width = null;
        } else {
          _tmpCover_visual_width = _cursor.getFloat(_cursorIndexOfCoverVisualWidth);
        }
        final Float _tmpCover_visual_position_x;
        if (_cursor.isNull(_cursorIndexOfCoverVisualPositionX)) {
          _tmpCover_visual_position_x = null;
        } else {
          _tmpCover_visual_position_x = _cursor.getFloat(_cursorIndexOfCoverVisualPositionX);
        }
        final Float _tmpCover_visual_position_y;
        if (_cursor.isNull(_cursorIndexOfCoverVisualPositionY)) {
          _tmpCover_visual_position_y = null;
        } else {
          _tmpCover_visual_position_y = _cursor.getFloat(_cursorIndexOfCoverVisualPositionY);
        }
        final Float _tmpCover_visual_scale;
        if (_cursor.isNull(_cursorIndexOfCoverVisualScale)) {
          _tmpCover_visual_scale = null;
        } else {
          _tmpCover_visual_scale = _cursor.getFloat(_cursorIndexOfCoverVisualScale);
        }
        final String _tmpCover_visual_source;
        _tmpCover_visual_source = _cursor.getString(_cursorIndexOfCoverVisualSource);
        final String _tmpCover_visual_type;
        _tmpCover_visual_type = _cursor.getString(_cursorIndexOfCoverVisualType);
        final String _tmpCover_visual_url;
        _tmpCover_visual_url = _cursor.getString(_cursorIndexOfCoverVisualUrl);
        final String _tmpAudio_source;
        _tmpAudio_source = _cursor.getString(_cursorIndexOfAudioSource);
        final String _tmpAudio_url;
        _tmpAudio_url = _cursor.getString(_cursorIndexOfAudioUrl);
        final String _tmpAudio_name;
        _tmpAudio_name = _cursor.getString(_cursorIndexOfAudioName);
        final String _tmpReceiver_name;
        _tmpReceiver_name = _cursor.getString(_cursorIndexOfReceiverName);
        final String _tmpReceiver_name_from_contacts;
        _tmpReceiver_name_from_contacts = _cursor.getString(_cursorIndexOfReceiverNameFromContacts);
        final String _tmpReceiver_phone;
        _tmpReceiver_phone = _cursor.getString(_cursorIndexOfReceiverPhone);
        final Date _tmpCreated_at;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        _tmpCreated_at = __dateConverter.deserialize(_tmp);
        final Date _tmpActual_sent_time;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfActualSentTime);
        _tmpActual_sent_time = __dateConverter.deserialize(_tmp_1);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpSender_name;
        _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
        final String _tmpSender_phone;
        _tmpSender_phone = _cursor.getString(_cursorIndexOfSenderPhone);
        final String _tmpCustom_sender_name;
        _tmpCustom_sender_name = _cursor.getString(_cursorIndexOfCustomSenderName);
        final Float _tmpGift_card_amount;
        if (_cursor.isNull(_cursorIndexOfGiftCardAmount)) {
          _tmpGift_card_amount = null;
        } else {
          _tmpGift_card_amount = _cursor.getFloat(_cursorIndexOfGiftCardAmount);
        }
        final String _tmpGift_card_name;
        _tmpGift_card_name = _cursor.getString(_cursorIndexOfGiftCardName);
        final String _tmpGift_card_shortlink;
        _tmpGift_card_shortlink = _cursor.getString(_cursorIndexOfGiftCardShortlink);
        final Integer _tmpGift_card_transaction_id;
        if (_cursor.isNull(_cursorIndexOfGiftCardTransactionId)) {
          _tmpGift_card_transaction_id = null;
        } else {
          _tmpGift_card_transaction_id = _cursor.getInt(_cursorIndexOfGiftCardTransactionId);
        }
        final String _tmpGift_card_visual_url;
        _tmpGift_card_visual_url = _cursor.getString(_cursorIndexOfGiftCardVisualUrl);
        final Boolean _tmpIs_invite;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsInvite)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsInvite);
        }
        if (_tmp_2 == null) {
          _tmpIs_invite = null;
        } else {
          _tmpIs_invite = _tmp_2 != 0;
        }
        final Boolean _tmpIs_message_text_image;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsMessageTextImage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsMessageTextImage);
        }
        if (_tmp_3 == null) {
          _tmpIs_message_text_image = null;
        } else {
          _tmpIs_message_text_image = _tmp_3 != 0;
        }
        final String _tmpMessage_text;
        _tmpMessage_text = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMessage_text_color;
        _tmpMessage_text_color = _cursor.getString(_cursorIndexOfMessageTextColor);
        final String _tmpMessage_text_font;
        _tmpMessage_text_font = _cursor.getString(_cursorIndexOfMessageTextFont);
        final Float _tmpMessage_text_font_size;
        if (_cursor.isNull(_cursorIndexOfMessageTextFontSize)) {
          _tmpMessage_text_font_size = null;
        } else {
          _tmpMessage_text_font_size = _cursor.getFloat(_cursorIndexOfMessageTextFontSize);
        }
        final Float _tmpMessage_visual_height;
        if (_cursor.isNull(_cursorIndexOfMessageVisualHeight)) {
          _tmpMessage_visual_height = null;
        } else {
          _tmpMessage_visual_height = _cursor.getFloat(_cursorIndexOfMessageVisualHeight);
        }
        final Float _tmpMessage_visual_position_x;
        if (_cursor.isNull(_cursorIndexOfMessageVisualPositionX)) {
          _tmpMessage_visual_position_x = null;
        } else {
          _tmpMessage_visual_position_x = _cursor.getFloat(_cursorIndexOfMessageVisualPositionX);
        }
        final Float _tmpMessage_visual_position_y;
        if (_cursor.isNull(_cursorIndexOfMessageVisualPositionY)) {
          _tmpMessage_visual_position_y = null;
        } else {
          _tmpMessage_visual_position_y = _cursor.getFloat(_cursorIndexOfMessageVisualPositionY);
        }
        final Float _tmpMessage_visual_scale;
        if (_cursor.isNull(_cursorIndexOfMessageVisualScale)) {
          _tmpMessage_visual_scale = null;
        } else {
          _tmpMessage_visual_scale = _cursor.getFloat(_cursorIndexOfMessageVisualScale);
        }
        final String _tmpMessage_visual_type;
        _tmpMessage_visual_type = _cursor.getString(_cursorIndexOfMessageVisualType);
        final String _tmpMessage_visual_url;
        _tmpMessage_visual_url = _cursor.getString(_cursorIndexOfMessageVisualUrl);
        final Float _tmpMessage_visual_width;
        if (_cursor.isNull(_cursorIndexOfMessageVisualWidth)) {
          _tmpMessage_visual_width = null;
        } else {
          _tmpMessage_visual_width = _cursor.getFloat(_cursorIndexOfMessageVisualWidth);
        }
        final String _tmpMessage_voice_url;
        _tmpMessage_voice_url = _cursor.getString(_cursorIndexOfMessageVoiceUrl);
        final String _tmpReceiver_names_from_contacts;
        _tmpReceiver_names_from_contacts = _cursor.getString(_cursorIndexOfReceiverNamesFromContacts);
        final String _tmpRecipients;
        _tmpRecipients = _cursor.getString(_cursorIndexOfRecipients);
        final Date _tmpScheduled_for;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfScheduledFor);
        _tmpScheduled_for = __dateConverter.deserialize(_tmp_4);
        final Integer _tmpSuggested_galvetro_id;
        if (_cursor.isNull(_cursorIndexOfSuggestedGalvetroId)) {
          _tmpSuggested_galvetro_id = null;
        } else {
          _tmpSuggested_galvetro_id = _cursor.getInt(_cursorIndexOfSuggestedGalvetroId);
        }
        final Integer _tmpTime_to_create_card;
        if (_cursor.isNull(_cursorIndexOfTimeToCreateCard)) {
          _tmpTime_to_create_card = null;
        } else {
          _tmpTime_to_create_card = _cursor.getInt(_cursorIndexOfTimeToCreateCard);
        }
        final Boolean _tmpVideo_muted;
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfVideoMuted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfVideoMuted);
        }
        if (_tmp_5 == null) {
          _tmpVideo_muted = null;
        } else {
          _tmpVideo_muted = _tmp_5 != 0;
        }
        final String _tmpWeb_url;
        _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
        final Boolean _tmpShould_cover_visual_loop;
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfShouldCoverVisualLoop)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfShouldCoverVisualLoop);
        }
        if (_tmp_6 == null) {
          _tmpShould_cover_visual_loop = null;
        } else {
          _tmpShould_cover_visual_loop = _tmp_6 != 0;
        }
        final Boolean _tmpShould_message_visual_loop;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfShouldMessageVisualLoop)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfShouldMessageVisualLoop);
        }
        if (_tmp_7 == null) {
          _tmpShould_message_visual_loop = null;
        } else {
          _tmpShould_message_visual_loop = _tmp_7 != 0;
        }
        final String _tmpGalvetro_uuid;
        _tmpGalvetro_uuid = _cursor.getString(_cursorIndexOfGalvetroUuid);
        final String _tmpCategory_slug;
        _tmpCategory_slug = _cursor.getString(_cursorIndexOfCategorySlug);
        final Integer _tmpCategory_id;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategory_id = null;
        } else {
          _tmpCategory_id = _cursor.getInt(_cursorIndexOfCategoryId);
        }
        final Integer _tmpCardType;
        if (_cursor.isNull(_cursorIndexOfCardType)) {
          _tmpCardType = null;
        } else {
          _tmpCardType = _cursor.getInt(_cursorIndexOfCardType);
        }
        final Integer _tmpDownloadOrder;
        if (_cursor.isNull(_cursorIndexOfDownloadOrder)) {
          _tmpDownloadOrder = null;
        } else {
          _tmpDownloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
        }
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final GiftCard _tmpSelectedGiftCard;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfSelectedGiftCard);
        _tmpSelectedGiftCard = __jSONTypeConverters.toGiftCard(_tmp_8);
        final Float _tmpSelectedGiftCardAmount;
        if (_cursor.isNull(_cursorIndexOfSelectedGiftCardAmount)) {
          _tmpSelectedGiftCardAmount = null;
        } else {
          _tmpSelectedGiftCardAmount = _cursor.getFloat(_cursorIndexOfSelectedGiftCardAmount);
        }
        final PageModel _tmpCoverPage;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfCoverPage);
        _tmpCoverPage = __jSONTypeConverters.toPageModel(_tmp_9);
        final PageModel _tmpMessagePage;
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfMessagePage);
        _tmpMessagePage = __jSONTypeConverters.toPageModel(_tmp_10);
        // Uses the same positional mapping as getCard, so both return equal objects for the same
        // row.
        _result = new Card(_tmpId,_tmpSender_id,_tmpReceiver_id,_tmpCover_text,_tmpCover_text_color,_tmpCover_text_font,_tmpCover_text_position_x,_tmpCover_text_position_y,_tmpCover_text_scale,_tmpCover_text_width,_tmpCover_thumbnail,_tmpCover_visual_height,_tmpCover_visual_width,_tmpCover_visual_position_x,_tmpCover_visual_position_y,_tmpCover_visual_scale,_tmpCover_visual_source,_tmpCover_visual_type,_tmpCover_visual_url,_tmpAudio_source,_tmpAudio_url,_tmpAudio_name,_tmpReceiver_name,_tmpReceiver_name_from_contacts,_tmpReceiver_phone,_tmpCreated_at,_tmpActual_sent_time,_tmpStatus,_tmpSender_name,_tmpSender_phone,_tmpCustom_sender_name,_tmpGift_card_amount,_tmpGift_card_name,_tmpGift_card_shortlink,_tmpGift_card_transaction_id,_tmpGift_card_visual_url,_tmpIs_invite,_tmpIs_message_text_image,_tmpMessage_text,_tmpMessage_text_color,_tmpMessage_text_font,_tmpMessage_text_font_size,_tmpMessage_visual_height,_tmpMessage_visual_position_x,_tmpMessage_visual_position_y,_tmpMessage_visual_scale,_tmpMessage_visual_type,_tmpMessage_visual_url,_tmpMessage_visual_width,_tmpMessage_voice_url,_tmpReceiver_names_from_contacts,_tmpRecipients,_tmpScheduled_for,_tmpSuggested_galvetro_id,_tmpTime_to_create_card,_tmpVideo_muted,_tmpWeb_url,_tmpShould_cover_visual_loop,_tmpShould_message_visual_loop,_tmpGalvetro_uuid,_tmpCategory_slug,_tmpCategory_id,_tmpCardType,_tmpDownloadOrder,_tmpTag,_tmpSelectedGiftCard,_tmpSelectedGiftCardAmount,_tmpCoverPage,_tmpMessagePage);
      } else {
        // A missing id gives null, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      // Close and release happen in finally, so the pooled query is returned even when a converter
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the smallest card id, or null when the card table is empty. Negative ids count, so
   * with ids -3, -1 and 5 stored the result is -3.
   */
  @Override
  public Integer getLowestCardId() {
    // Selects only id, ordered ascending, and keeps the first row. It uses every card type, not
    // only negative-id rows.
    final String _sql = "select id from card order by id limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // No rows means an empty table, which is reported as null rather than 0.
      if(_cursor.moveToFirst()) {
        // Column 0 is the only selected column. Checking isNull first keeps a NULL id as null
        // instead of the 0 that getInt would give.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          // Read with getInt, since card ids are written from an int.
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes the cardType 0, positive-id cards of one category whose ids are not in the given list,
   * so the stored set can be cut down to the given ids. The statement is built per call because
   * the number of placeholders depends on the list size.
   */
  @Override
  public void deleteCardsNotIn(final List<Integer> ids, final String category_slug) {
    __db.assertNotSuspendingTransaction();
    // The SQL is assembled in a StringBuilder, since the placeholder list has a different length
    // on each call.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // SQLite treats == the same as =, so this is an equality test on category_slug.
    _stringBuilder.append("delete from card where category_slug == ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and id not in (");
    // The size fixes how many ? marks are added. A null list throws here, before any statement is
    // compiled or any transaction begins.
    final int _inputSize = ids.size();
    // Adds one ? per id separated by commas, such as "?,?" for two ids, and adds nothing for an
    // empty list. SQLite accepts an empty list, and NOT IN () is then true, so every matching card
    // in the category is deleted.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Only downloaded cards (cardType 0) with a positive id are deleted, so drafts with negative
    // ids and inbox or sent cards in the same category stay.
    _stringBuilder.append(") and cardType = 0 and id > 0");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call instead of shared, because the SQL text changes with the list
    // size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // The slug is placeholder 1. A null slug binds NULL, and == NULL is never true, so nothing is
    // deleted.
    if (category_slug == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, category_slug);
    }
    // The ids start at placeholder 2 because the slug took 1. For slug "birthday" and ids [10,
    // 12], the bindings are 1 "birthday", 2 10 and 3 12.
    _argIndex = 2;
    for (Integer _item : ids) {
      // A null element binds NULL. In SQL, id NOT IN a list holding NULL is never true, so a
      // single null in the list stops every row from being deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs in its own transaction, so if it fails nothing is removed. Committing
    // triggers reruns of the card LiveData queries.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every category whose slug is not in the given list, so the category table can be
   * trimmed to a known set. Cards in the removed categories are untouched here;
   * deleteCardsNotInCategories handles those.
   */
  @Override
  public void deleteCategoriesNotIn(final List<String> slugs) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // A row with a NULL slug is never deleted when the list is non-empty, because NULL NOT IN a
    // non-empty list is not true.
    _stringBuilder.append("delete from category where category_slug not in (");
    // A null list throws here, before any SQL work is done.
    final int _inputSize = slugs.size();
    // An empty list gives "not in ()", which SQLite accepts as true, so every category with a
    // non-null slug is deleted.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled for each call because the placeholder count changes.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Slugs are bound from placeholder 1 in list order. A null element binds NULL, and then no row
    // passes the NOT IN test.
    for (String _item : slugs) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs in its own transaction, and category LiveData observers are rerun after it
    // commits.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes cards of every cardType, including negative-id rows and the rows read by the inbox and
   * sent lists, whose category_slug is not in the given list. This is unlike deleteCardsNotIn,
   * which limits itself to positive-id type 0 cards.
   */
  @Override
  public void deleteCardsNotInCategories(final List<String> slugs) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // With a non-empty list, cards whose slug is NULL stay, because NULL NOT IN a non-empty list
    // is not true.
    _stringBuilder.append("delete from card where category_slug not in (");
    final int _inputSize = slugs.size();
    // An empty list adds no placeholders, and SQLite then treats NOT IN () as true and removes
    // every card with a non-null slug.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Each slug is bound in order from placeholder 1. A null element binds NULL, which stops any
    // row from passing the NOT IN test.
    for (String _item : slugs) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs in its own transaction, so a failure removes nothing. A successful commit
    // reruns every LiveData that observes the card table.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
