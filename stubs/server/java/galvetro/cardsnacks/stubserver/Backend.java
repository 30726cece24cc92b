// Local stand-in for the CardSnacks backend (/api/v1/, see the app's api/CardSnacksAPICalls.kt); not the
// real service. Accounts, SMS codes, sessions, cards, reminders, gift cards and payments are kept in memory.
// Every method runs while the StubServer holds this object's lock.
package galvetro.cardsnacks.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import galvetro.cardsnacks.stubserver.StubServer.Fail;
import galvetro.cardsnacks.stubserver.StubServer.Reply;
import galvetro.cardsnacks.stubserver.StubServer.Request;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class Backend {
    private static final JsonObject USER_DEFAULTS = obj("{uuid:null,session_token:null,birthday:null,email:null,first_name:null,"
            + "last_name:null,number_of_cards_allowed_per_cycle:'3',number_of_cards_remaining_for_current_cycle:'3',"
            + "number_of_cards_sent_in_current_cycle:0,number_of_paid_cards_available:0,phone:null,push_enabled:true,"
            + "is_subscribed:false,cards_allowed_offset:0,is_super_subscribed:false,super_subscription_expires_at:null,"
            + "restrictions:{should_see_gift_cards:true,should_see_songclip:true,should_see_sms:true},"
            + "user_cohort:{become_premium_screen_copy:'Free users can send 3 cards per month. Become a Member to send unlimited cards.',"
            + "contacts_onboard_screen_copy:'You can send 3 cards each month for free.\\n\\nBecome a Member and send unlimited cards!',"
            + "max_cards_per_batch:100,number_of_batches_remaining_for_current_cycle:'3',number_of_cards_allowed_per_cycle:'3',"
            + "number_of_cards_remaining_for_current_cycle:'3',number_of_cards_sent_in_current_cycle:'0',number_of_paid_cards_available:'0',"
            + "recipient_screen_banner_copy:'Free Cards Remaining This Month:',send_more_cards_screen_copy:'',"
            + "should_allow_individual_purchases:false,should_show_recipient_screen_banner:true,type_of_counter_recipient_screen:'card'}}");
    private static final JsonObject CARD_DEFAULTS = obj("{sender_id:null,receiver_id:null,cover_text:null,cover_text_color:null,"
            + "cover_text_font:'',cover_text_position_x:0.1,cover_text_position_y:0.1,cover_text_scale:1.0,cover_text_width:0.0,"
            + "cover_thumbnail:null,cover_visual_height:1.0,cover_visual_width:1.0,cover_visual_position_x:0.0,cover_visual_position_y:0.0,"
            + "cover_visual_scale:0.0,cover_visual_source:'user_upload',cover_visual_type:'photo',cover_visual_url:null,audio_source:null,"
            + "audio_url:'',audio_name:'',receiver_name:null,receiver_name_from_contacts:null,receiver_phone:null,created_at:null,"
            + "actual_sent_time:null,status:null,sender_name:null,sender_phone:null,custom_sender_name:null,gift_card_amount:null,"
            + "gift_card_name:null,gift_card_shortlink:null,gift_card_transaction_id:null,gift_card_visual_url:null,is_invite:false,"
            + "is_message_text_image:false,message_text:null,message_text_color:'#000000',message_text_font:'',message_text_font_size:0.0,"
            + "message_visual_height:1.0,message_visual_position_x:0.0,message_visual_position_y:0.0,message_visual_scale:0.0,"
            + "message_visual_type:null,message_visual_url:null,message_visual_width:1.0,message_voice_url:null,"
            + "receiver_names_from_contacts:null,recipients:null,scheduled_for:null,suggested_galvetro_id:null,time_to_create_card:null,"
            + "video_muted:false,web_url:null,should_cover_visual_loop:null,should_message_visual_loop:null,galvetro_uuid:null,"
            + "category_slug:null,category_id:null,tag:null}");
    /** Card fields a sender may set when posting a card; everything else is the server's. */
    private static final List<String> SENDER_FIELDS = Arrays.asList("cover_text", "cover_text_color", "cover_text_font",
            "cover_text_position_x", "cover_text_position_y", "cover_text_scale", "cover_text_width", "cover_thumbnail",
            "cover_visual_height", "cover_visual_width", "cover_visual_position_x", "cover_visual_position_y", "cover_visual_scale",
            "cover_visual_source", "cover_visual_type", "cover_visual_url", "audio_source", "audio_url", "audio_name",
            "custom_sender_name", "is_invite", "is_message_text_image", "message_text", "message_text_color", "message_text_font",
            "message_text_font_size", "message_visual_height", "message_visual_position_x", "message_visual_position_y",
            "message_visual_scale", "message_visual_type", "message_visual_url", "message_visual_width", "message_voice_url",
            "suggested_galvetro_id", "time_to_create_card", "video_muted", "should_cover_visual_loop", "should_message_visual_loop",
            "category_slug", "category_id", "receiver_names_from_contacts");
    private static final List<String> URL_FIELDS = Arrays.asList("cover_visual_url", "cover_thumbnail", "message_visual_url",
            "message_voice_url", "audio_url");

    private final StubServer server;
    private final JsonObject data, config;
    final List<JsonObject> templates, users, cards, reminders, transactions, events = new ArrayList<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>(), sms = new HashMap<>();
    final Map<String, JsonObject> anonymous = new HashMap<>();
    int pageSize = 10;
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private final long loadedAt = System.currentTimeMillis() / 1000;

    Backend(StubServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        config = data.getAsJsonObject("config_variables");
        templates = list("templates");
        users = list("users");
        cards = list("mobigrams");
        reminders = list("reminders");
        transactions = list("transactions");
        JsonObject templateDefaults = withDefaults(obj("{cover_visual_source:'template'}"), CARD_DEFAULTS);
        for (JsonObject t : templates) withDefaults(t, templateDefaults);
        for (JsonObject u : users) {
            withDefaults(u, USER_DEFAULTS);
            if (bool(u, "is_subscribed")) makeMember(u);
        }
        for (JsonObject c : cards) {
            withDefaults(c, CARD_DEFAULTS);
            if (isNull(c, "galvetro_uuid")) c.addProperty("galvetro_uuid", UUID.nameUUIDFromBytes(("card" + num(c, "id")).getBytes()).toString());
            if (isNull(c, "web_url")) c.addProperty("web_url", "/c/" + str(c, "galvetro_uuid"));
            if (isNull(c, "actual_sent_time")) c.add("actual_sent_time", c.get("created_at"));
            fillParties(c, user(num(c, "sender_id")), isNull(c, "receiver_id") ? null : user(num(c, "receiver_id")));
        }
        for (JsonObject r : reminders)
            if ("today".equals(str(r, "reminder_date"))) r.addProperty("reminder_date", LocalDate.now().toString());
    }

    Reply handle(Request r, String p) {
        promoteScheduled();
        String m = r.method;
        String[] s = p.split("/");
        if (m.equals("GET") && s.length == 2 && s[0].equals("categories")) return categoryCards(r, s[1]);
        if (m.equals("GET") && s.length == 2 && s[0].equals("cards")) return ok(found(findCard(s[1]), "card"));
        if (m.equals("GET") && s.length == 2 && s[0].equals("gift_cards"))
            return ok(found(find(list("gift_cards"), "gift_card_id", s[1]), "gift card"));
        if (m.equals("GET") && s.length == 3 && p.startsWith("stickers/categories/")) return stickers(s[2]);
        if (m.equals("GET") && s.length == 3 && p.startsWith("audio/categories/")) return audioTracks(r, s[2]);
        if (m.equals("POST") && s.length == 3 && s[0].equals("mobigrams") && s[2].equals("mark_as_opened")) return markOpened(r, s[1]);
        if (m.equals("POST") && s.length == 3 && s[0].equals("mobigrams") && s[2].equals("redeem_gift_card")) return redeem(r, s[1]);
        switch (m + " " + p) {
            case "POST sessions": return register(r);
            case "POST sessions/login": return login(r);
            case "POST sessions/confirm": return confirm(r);
            case "POST sessions/completed_registration": return completeRegistration(r);
            case "POST sessions/logout": me(r); sessions.remove(token(r)); return ok(new JsonObject());
            case "GET users/self": return ok(userOut(me(r), r.param("session_token")));
            case "PUT users/self": return saveProfile(r);
            case "POST users/self/opened_app": return openedApp(r);
            case "POST users/self/appsflyer_data": return appsFlyer(r);
            case "POST account/upgrade_android": return upgrade(r);
            case "POST log_event": return logEvent(r);
            case "GET config_variables": maybeMe(r); return ok(config);
            case "GET categories": return categories(r);
            case "GET mobigrams": return myCards(r);
            case "POST mobigrams": return sendCard(r);
            case "GET mobigrams/received": return shoebox(r, false);
            case "GET mobigrams/sent": return shoebox(r, true);
            case "GET mobigrams/number_of_unopened_mobigrams": return unopened(r);
            case "POST mobigrams/hide_mobigrams_from_user": return hide(r);
            case "GET gift_card_categories": return ok(wrap("gift_card_categories", data.get("gift_card_categories")));
            case "GET gift_cards": return giftCards(r);
            case "GET promo_code": return promo(r);
            case "GET braintree_client_token": me(r); return ok(new JsonPrimitive("sandbox_" + hex(12)));
            case "POST checkout_new": return checkout(r);
            case "GET reminders/all_reminders": return reminders(r, false);
            case "GET reminders/todays_occasion_reminders": return reminders(r, true);
            case "POST reminders/occasion_reminder": return createReminder(r);
            case "POST reminders/edit_reminder": return editReminder(r);
            case "POST reminders/cancel_reminder": return cancelReminder(r);
            case "GET stickers/categories": return ok(visible(list("sticker_categories")));
            case "GET audio/categories": maybeMe(r); return ok(wrap("audio_categories", data.get("audio_categories")));
            default: throw new Fail(404, "No such endpoint: " + m + " /api/v1/" + p);
        }
    }

    // ---- accounts and sessions ----

    private Reply register(Request r) {
        issueCode(need(r, "phone"));
        return created(new JsonObject());
    }

    private Reply login(Request r) {
        String phone = need(r, "phone");
        if (userByPhone(phone) == null) throw new Fail(404, "There is no account with this phone number. Please sign up.");
        issueCode(phone);
        return created(new JsonObject());
    }

    private void issueCode(String phone) {
        String key = phoneKey(phone);
        if (key.length() < 8 || key.length() > 15) throw new Fail(422, "Invalid phone number");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(key, code);
        sms.put(key, code);
        System.out.println("[stub server] SMS to +" + key + ": your CardSnacks code is " + code);
    }

    private Reply confirm(Request r) {
        String code = need(r, "confirmation_code").trim(), phone = need(r, "phone"), key = phoneKey(phone);
        if (!code.equals(codes.get(key))) throw new Fail(422, "The verification code is incorrect. Please try again.");
        codes.remove(key);
        JsonObject u = userByPhone(phone);
        String email = r.param("email");
        if (u == null) {
            u = withDefaults(new JsonObject(), USER_DEFAULTS);
            u.addProperty("id", nextId(users, "id"));
            u.addProperty("uuid", UUID.randomUUID().toString());
            u.addProperty("phone", "+" + key);
            users.add(u);
            for (JsonObject c : cards)
                if (isNull(c, "receiver_id") && key.equals(phoneKey(str(c, "receiver_phone")))) c.addProperty("receiver_id", num(u, "id"));
        }
        if (email != null && !email.trim().isEmpty() && isNull(u, "email")) u.addProperty("email", checkEmail(email));
        u.add("_device", fields(r, "app_version", "os", "os_version"));
        return created(userOut(u, newSession(u)));
    }

    String newSession(JsonObject u) {
        if (u == null) throw new Fail(404, "No such user");
        String token = hex(16);
        sessions.put(token, num(u, "id"));
        return token;
    }

    private Reply completeRegistration(Request r) {
        JsonObject u = me(r);
        u.addProperty("first_name", need(r, "first_name").trim());
        u.addProperty("last_name", need(r, "last_name").trim());
        u.addProperty("birthday", day(need(r, "birthday")));
        u.addProperty("_sms_opt_in", "1".equals(r.param("did_opt_in_for_sms_messages")));
        return created(userOut(u, token(r)));
    }

    private Reply saveProfile(Request r) {
        JsonObject device = fields(r, "app_version", "mobile_carrier", "os", "os_version", "timezone", "push_token", "anonymous_identifier");
        if (r.param("session_token") == null) {
            // a signed-out device has no user to return
            subject(r).add("_device", device);
            return ok(com.google.gson.JsonNull.INSTANCE);
        }
        JsonObject u = me(r);
        String email = r.param("email"), birthday = r.param("birthday");
        email = email == null || email.trim().isEmpty() ? str(u, "email") : checkEmail(email);
        birthday = birthday == null ? str(u, "birthday") : day(birthday);
        u.addProperty("email", email);
        u.addProperty("birthday", birthday);
        for (String f : new String[]{"first_name", "last_name"})
            if (r.param(f) != null) u.addProperty(f, r.param(f).trim());
        u.add("_device", device);
        return ok(userOut(u, token(r)));
    }

    private Reply openedApp(Request r) {
        JsonObject u = subject(r);
        u.addProperty("_opened_app_count", (u.has("_opened_app_count") ? num(u, "_opened_app_count") : 0) + 1);
        u.addProperty("_last_opened_app", iso.format(new Date()));
        return ok(new JsonObject());
    }

    private Reply appsFlyer(Request r) {
        JsonObject u = subject(r);
        JsonObject d = new JsonObject();
        for (Map.Entry<String, String> e : r.params().entrySet())
            if (!e.getKey().equals("session_token")) d.addProperty(e.getKey(), e.getValue());
        u.add("_appsflyer", d);
        return created(new JsonObject());
    }

    private Reply upgrade(Request r) {
        JsonObject u = me(r);
        need(r, "android_purchase_token");
        need(r, "android_product_id");
        u.add("_purchase", fields(r, "android_purchase_token", "android_product_id", "android_order_id"));
        makeMember(u);
        return ok(userOut(u, token(r)));
    }

    private void makeMember(JsonObject u) {
        u.addProperty("is_subscribed", true);
        u.addProperty("number_of_cards_allowed_per_cycle", "unlimited");
        u.addProperty("number_of_cards_remaining_for_current_cycle", "unlimited");
        JsonObject cohort = u.getAsJsonObject("user_cohort");
        for (String f : new String[]{"number_of_batches_remaining_for_current_cycle", "number_of_cards_allowed_per_cycle",
                "number_of_cards_remaining_for_current_cycle"})
            cohort.addProperty(f, "unlimited");
        cohort.addProperty("should_show_recipient_screen_banner", false);
    }

    private Reply logEvent(Request r) {
        JsonObject u = maybeMe(r);
        JsonObject e = fields(r, "event_name", "data", "anonymous_identifier");
        need(r, "event_name");
        e.addProperty("user_id", u == null ? null : num(u, "id"));
        e.addProperty("at", iso.format(new Date()));
        events.add(e);
        return created(new JsonObject());
    }

    // ---- templates ----

    private Reply categories(Request r) {
        maybeMe(r);
        JsonObject o = new JsonObject();
        o.addProperty("updated_at", loadedAt);
        o.add("categories", data.get("categories"));
        o.add("parent_category_names", data.get("parent_category_names"));
        return ok(o);
    }

    private Reply categoryCards(Request r, String slug) {
        maybeMe(r);
        found(find(list("categories"), "category_slug", slug), "category");
        JsonArray a = new JsonArray();
        for (JsonObject t : templates) if (slug.equals(str(t, "category_slug"))) a.add(t);
        JsonObject o = new JsonObject();
        o.addProperty("last_updated", loadedAt);
        o.addProperty("cards_count", a.size());
        o.add("cards", a);
        return ok(o);
    }

    // ---- sent and received cards ----

    private boolean hiddenFor(JsonObject c, int userId) {
        return c.has("_hidden_for") && c.getAsJsonArray("_hidden_for").contains(new JsonPrimitive(userId));
    }

    private boolean receivedBy(JsonObject c, int userId) {
        return !isNull(c, "receiver_id") && num(c, "receiver_id") == userId && !"scheduled".equals(str(c, "status")) && !hiddenFor(c, userId);
    }

    private boolean sentBy(JsonObject c, int userId) {
        return num(c, "sender_id") == userId && !hiddenFor(c, userId);
    }

    private Reply myCards(Request r) {
        int id = num(me(r), "id");
        JsonArray a = new JsonArray();
        for (int i = cards.size() - 1; i >= 0; i--)
            if (sentBy(cards.get(i), id) || receivedBy(cards.get(i), id)) a.add(cards.get(i));
        return ok(a);
    }

    private Reply shoebox(Request r, boolean sent) {
        int id = num(me(r), "id");
        String before = r.param("before_galvetro_id");
        int limit = before == null || Integer.parseInt(before) <= 0 ? Integer.MAX_VALUE : Integer.parseInt(before);
        List<JsonObject> rows = new ArrayList<>();
        JsonArray scheduled = new JsonArray();
        for (int i = cards.size() - 1; i >= 0; i--) {
            JsonObject c = cards.get(i);
            if (sent ? !sentBy(c, id) : !receivedBy(c, id)) continue;
            if (sent && "scheduled".equals(str(c, "status"))) {
                if (limit == Integer.MAX_VALUE) scheduled.add(c);
            } else if (num(c, "id") < limit) rows.add(c);
        }
        JsonArray page = new JsonArray();
        for (JsonObject c : rows.subList(0, Math.min(pageSize, rows.size()))) page.add(c);
        JsonObject o = new JsonObject();
        o.addProperty("mobigrams_remaining", rows.size() - page.size());
        o.add(sent ? "sent" : "received", page);
        o.add("scheduled", scheduled);
        return ok(o);
    }

    private Reply unopened(Request r) {
        int id = num(me(r), "id"), n = 0;
        for (JsonObject c : cards) if (receivedBy(c, id) && "unopened".equals(str(c, "status"))) n++;
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        return ok(o);
    }

    private Reply markOpened(Request r, String cardId) {
        JsonObject u = me(r), c = findCard(cardId);
        if (c == null || !receivedBy(c, num(u, "id"))) throw new Fail(404, "No such card in your inbox");
        if ("unopened".equals(str(c, "status"))) {
            c.addProperty("status", "opened");
            c.addProperty("_opened_at", iso.format(new Date()));
        }
        return created(new JsonObject());
    }

    private Reply hide(Request r) {
        int id = num(me(r), "id"), n = 0;
        for (String s : need(r, "galvetro_ids").split("[\\s,\\[\\]]+")) {
            JsonObject c = s.isEmpty() ? null : findCard(s);
            if (c == null || !(sentBy(c, id) || receivedBy(c, id))) continue;
            if (!c.has("_hidden_for")) c.add("_hidden_for", new JsonArray());
            c.getAsJsonArray("_hidden_for").add(id);
            n++;
        }
        if (n == 0) throw new Fail(404, "No such cards");
        return created(new JsonObject());
    }

    private Reply sendCard(Request r) {
        JsonObject me = me(r);
        String[] to = need(r, "recipients").split(","), names = String.valueOf(r.param("receiver_names_from_contacts")).split(",");
        JsonObject draft = withDefaults(new JsonObject(), CARD_DEFAULTS);
        for (String f : SENDER_FIELDS) {
            String v = r.param(f);
            if (v == null || v.equals("null")) continue;
            if (f.startsWith("is_") || f.startsWith("should_") || f.equals("video_muted")) draft.addProperty(f, Boolean.parseBoolean(v));
            else if (f.endsWith("_id") || f.equals("time_to_create_card")) draft.addProperty(f, (long) Double.parseDouble(v));
            else if (f.matches(".*(position|scale|width|height|size).*")) draft.addProperty(f, Double.parseDouble(v));
            else draft.addProperty(f, v);
        }
        if (str(draft, "cover_visual_url") == null && str(draft, "cover_text") == null) throw new Fail(422, "A card needs a cover");
        for (String f : URL_FIELDS) {
            String v = str(draft, f);
            if (v == null || v.trim().isEmpty()) continue;
            if (!v.startsWith("http://") && !v.startsWith("https://")) throw new Fail(422, "Media not uploaded: " + f + " = " + v);
            if (v.startsWith(server.baseUrl() + StubServer.FILES) && server.uploadedFile(v.substring(server.baseUrl().length() + 7)) == null)
                throw new Fail(422, "Uploaded file not found: " + f + " = " + v);
        }
        JsonObject tx = null;
        String txId = r.param("gift_card_transaction_id");
        if (txId != null && !txId.equals("null") && !txId.equals("0")) {
            tx = find(transactions, "gift_card_transaction_id", txId);
            if (tx == null || num(tx, "_user_id") != num(me, "id")) throw new Fail(422, "Unknown gift card transaction " + txId);
            if (tx.has("_used")) throw new Fail(422, "Gift card transaction " + txId + " was already sent");
        }
        Date when = new Date();
        String scheduledFor = r.param("scheduled_for");
        if (scheduledFor != null && !scheduledFor.equals("null")) {
            try { when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse(scheduledFor); }
            catch (ParseException e) { throw new Fail(422, "Bad scheduled_for: " + scheduledFor); }
        }
        boolean later = when.getTime() > System.currentTimeMillis() + 60_000;
        JsonArray bad = new JsonArray();
        List<String[]> good = new ArrayList<>();
        for (int i = 0; i < to.length; i++) {
            String t = to[i].trim(), name = i < names.length && !names[i].equals("null") ? names[i].trim() : null;
            boolean email = t.contains("@");
            if (email ? t.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : phoneKey(t).length() >= 8 && phoneKey(t).length() <= 15)
                good.add(new String[]{t, name});
            else if (!t.isEmpty()) bad.add(t);
        }
        if (good.isEmpty()) throw new Fail(422, "No valid recipients");
        chargeCards(me, good.size());
        JsonArray created = new JsonArray();
        for (String[] g : good) {
            JsonObject c = draft.deepCopy(), receiver = g[0].contains("@") ? userByEmail(g[0]) : userByPhone(g[0]);
            c.addProperty("id", Math.max(nextId(cards, "id"), 100));
            c.addProperty("galvetro_uuid", UUID.randomUUID().toString());
            c.addProperty("web_url", "/c/" + str(c, "galvetro_uuid"));
            c.addProperty("recipients", g[0]);
            c.addProperty("receiver_name_from_contacts", g[1]);
            if (g[0].contains("@")) c.addProperty("receiver_name", g[0]);
            else c.addProperty("receiver_phone", "+" + phoneKey(g[0]));
            c.addProperty("sender_id", num(me, "id"));
            c.addProperty("receiver_id", receiver == null ? null : num(receiver, "id"));
            fillParties(c, me, receiver);
            c.addProperty("created_at", iso.format(new Date()));
            c.addProperty("scheduled_for", later ? iso.format(when) : null);
            c.addProperty("actual_sent_time", later ? null : iso.format(when));
            c.addProperty("status", later ? "scheduled" : "unopened");
            if (tx != null) {
                JsonObject gc = find(list("gift_cards"), "gift_card_id", str(tx, "gift_card_id"));
                c.add("gift_card_transaction_id", tx.get("gift_card_transaction_id"));
                c.add("gift_card_amount", tx.get("amount_per_gift_card"));
                c.add("gift_card_name", gc.get("name"));
                c.add("gift_card_visual_url", gc.get("card_image_url"));
            }
            cards.add(c);
            created.add(c);
        }
        if (tx != null) tx.addProperty("_used", created.size());
        JsonObject report = new JsonObject();
        report.add("bad_recipients", bad);
        report.addProperty("number_of_cards_delivered_count", created.size());
        report.addProperty("number_of_cards_delivered_total", to.length);
        JsonArray out = new JsonArray();
        out.add(created.get(0));
        out.add(report);
        out.add(userOut(me, token(r)));
        return created(out);
    }

    /** Non-members spend their free cards (one batch per send); refused when not enough are left. */
    private void chargeCards(JsonObject u, int n) {
        if (bool(u, "is_subscribed") || bool(u, "is_super_subscribed")) return;
        JsonObject cohort = u.getAsJsonObject("user_cohort");
        int left = Integer.parseInt(str(cohort, "number_of_cards_remaining_for_current_cycle"));
        int batches = Integer.parseInt(str(cohort, "number_of_batches_remaining_for_current_cycle"));
        if (n > left || batches <= 0 || n > num(cohort, "max_cards_per_batch"))
            throw new Fail(403, "You have " + left + " free cards left this month. Become a Member to send more.");
        int sent = num(u, "number_of_cards_sent_in_current_cycle") + n;
        cohort.addProperty("number_of_cards_remaining_for_current_cycle", String.valueOf(left - n));
        cohort.addProperty("number_of_batches_remaining_for_current_cycle", String.valueOf(batches - 1));
        cohort.addProperty("number_of_cards_sent_in_current_cycle", String.valueOf(sent));
        u.addProperty("number_of_cards_remaining_for_current_cycle", String.valueOf(left - n));
        u.addProperty("number_of_cards_sent_in_current_cycle", sent);
    }

    private void fillParties(JsonObject c, JsonObject sender, JsonObject receiver) {
        if (sender != null) {
            String custom = str(c, "custom_sender_name");
            c.addProperty("sender_name", custom != null && !custom.trim().isEmpty() ? custom : fullName(sender));
            c.add("sender_phone", sender.get("phone"));
        }
        if (receiver != null) c.addProperty("receiver_name", fullName(receiver));
    }

    private void promoteScheduled() {
        String now = iso.format(new Date());
        for (JsonObject c : cards)
            if ("scheduled".equals(str(c, "status")) && str(c, "scheduled_for").compareTo(now) <= 0) {
                c.addProperty("status", "unopened");
                c.add("actual_sent_time", c.get("scheduled_for"));
            }
    }

    Reply webPage(String path) {
        String[] s = path.split("/");
        JsonObject c = findCard(s[0]);
        if (c == null) throw new Fail(404, "No such card");
        String body, cover = String.valueOf(str(c, "cover_visual_url"));
        if (s.length > 1 && s[1].equals("gift") && !isNull(c, "gift_card_shortlink"))
            body = "<h1>" + str(c, "gift_card_name") + "</h1><p>Amount: $" + str(c, "gift_card_amount") + "</p><p>Code: "
                    + str(c, "galvetro_uuid").substring(0, 8).toUpperCase() + "</p>";
        else
            body = "<h1>A CardSnack from " + str(c, "sender_name") + "</h1><img src=\"" + (cover.startsWith("/") ? server.baseUrl() + cover : cover)
                    + "\"><p>" + str(c, "message_text") + "</p>";
        return Reply.bytes(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // ---- gift cards and payment ----

    private Reply giftCards(Request r) {
        String category = r.param("category");
        JsonArray a = new JsonArray();
        for (JsonObject g : list("gift_cards"))
            if (category == null || Arrays.asList(str(g, "categories").split(",")).contains(category)) a.add(g);
        return ok(a);
    }

    private Reply promo(Request r) {
        me(r);
        String name = need(r, "promo_code_name").trim();
        for (JsonObject p : list("promo_codes")) if (str(p, "name").equalsIgnoreCase(name)) return ok(p);
        throw new Fail(404, "Promo code " + name + " is not valid");
    }

    private Reply checkout(Request r) {
        JsonObject u = me(r);
        JsonObject gc = found(find(list("gift_cards"), "gift_card_id", need(r, "gift_card_id")), "gift card");
        double amount = dbl(r, "amount_per_gift_card"), fee = dbl(r, "processing_fee_amount"), discount = dbl(r, "promo_discount_amount");
        int count = r.param("number_of_gift_cards") == null ? 1 : Integer.parseInt(r.param("number_of_gift_cards"));
        boolean fixed = "Fixed".equals(str(gc, "denomination_type"));
        if (fixed ? !gc.getAsJsonArray("denominations").contains(new JsonPrimitive(amount))
                : amount < gc.get("min_price").getAsDouble() || amount > gc.get("max_price").getAsDouble())
            throw new Fail(422, "Amount " + amount + " is not available for " + str(gc, "name"));
        if (count < 1 || discount < 0 || discount > amount * count + fee) throw new Fail(422, "Invalid count or discount");
        if (need(r, "nonce").trim().isEmpty()) throw new Fail(422, "Payment nonce missing");
        JsonObject tx = fields(r, "payment_method", "nonce");
        tx.addProperty("gift_card_transaction_id", nextId(transactions, "gift_card_transaction_id"));
        tx.addProperty("_user_id", num(u, "id"));
        tx.add("gift_card_id", gc.get("gift_card_id"));
        tx.addProperty("amount_per_gift_card", amount);
        tx.addProperty("processing_fee_amount", fee);
        tx.addProperty("promo_discount_amount", discount);
        tx.addProperty("number_of_gift_cards", count);
        tx.addProperty("total", amount * count + fee - discount);
        transactions.add(tx);
        JsonObject o = new JsonObject();
        o.add("gift_card_transaction_id", tx.get("gift_card_transaction_id"));
        return created(o);
    }

    private Reply redeem(Request r, String cardId) {
        JsonObject u = me(r), c = findCard(cardId);
        if (c == null || !receivedBy(c, num(u, "id"))) throw new Fail(404, "No such card in your inbox");
        if (isNull(c, "gift_card_transaction_id")) throw new Fail(422, "This card has no gift card");
        if (isNull(c, "gift_card_shortlink")) {
            c.addProperty("gift_card_shortlink", "/c/" + str(c, "galvetro_uuid") + "/gift");
            c.addProperty("_redeemed_at", iso.format(new Date()));
        }
        return created(wrap("gift_card_shortlink", c.get("gift_card_shortlink")));
    }

    // ---- reminders ----

    private Reply reminders(Request r, boolean today) {
        int id = num(me(r), "id");
        LocalDate now = LocalDate.now();
        // a yearly occasion is answered with its next date, soonest first
        TreeMap<LocalDate, List<JsonObject>> next = new TreeMap<>();
        for (JsonObject x : reminders) {
            LocalDate d = LocalDate.parse(str(x, "reminder_date")).withYear(now.getYear());
            if (d.isBefore(now)) d = d.plusYears(1);
            if (num(x, "_user_id") == id && (!today || d.equals(now))) {
                JsonObject o = x.deepCopy();
                o.addProperty("reminder_date", d.toString());
                next.computeIfAbsent(d, k -> new ArrayList<>()).add(o);
            }
        }
        JsonArray a = new JsonArray();
        for (List<JsonObject> l : next.values()) for (JsonObject o : l) a.add(o);
        return ok(a);
    }

    private Reply createReminder(Request r) {
        JsonObject u = me(r), x = new JsonObject();
        x.addProperty("reminder_id", nextId(reminders, "reminder_id"));
        x.addProperty("_user_id", num(u, "id"));
        x.addProperty("reminder_name", nonBlank(r, "occasion_name"));
        x.addProperty("other_user_name", r.param("other_user_name"));
        x.addProperty("other_user_email", r.param("other_user_email"));
        x.addProperty("other_user_phone", r.param("other_user_phone"));
        x.addProperty("reminder_date", day(need(r, "occasion_date")));
        x.addProperty("reminder_type", "occasion");
        x.addProperty("is_web", false);
        reminders.add(x);
        return created(x);
    }

    private JsonObject myReminder(Request r) {
        JsonObject u = me(r), x = find(reminders, "reminder_id", need(r, "reminder_id"));
        if (x == null || num(x, "_user_id") != num(u, "id")) throw new Fail(404, "No such reminder");
        return x;
    }

    private Reply editReminder(Request r) {
        JsonObject x = myReminder(r);
        x.addProperty("reminder_name", nonBlank(r, "reminder_name"));
        x.addProperty("reminder_date", day(need(r, "reminder_date")));
        if (r.param("other_user_custom_name") != null) x.addProperty("other_user_name", r.param("other_user_custom_name"));
        return created(x);
    }

    private Reply cancelReminder(Request r) {
        reminders.remove(myReminder(r));
        return ok(new JsonObject());
    }

    // ---- stickers and music ----

    private Reply stickers(String categoryId) {
        found(find(list("sticker_categories"), "id", categoryId), "sticker category");
        JsonArray a = new JsonArray();
        for (JsonObject s : list("stickers")) if (str(s, "sticker_category_id").equals(categoryId) && !bool(s, "is_hidden")) a.add(s);
        return ok(a);
    }

    private Reply audioTracks(Request r, String slug) {
        maybeMe(r);
        found(find(list("audio_categories"), "category_slug", slug), "music category");
        JsonArray a = new JsonArray();
        for (JsonObject t : list("audio_tracks")) if (slug.equals(str(t, "category"))) a.add(t);
        return ok(a);
    }

    // ---- helpers ----

    /** The signed-in user; 401 when the session token is missing or unknown. */
    private JsonObject me(Request r) {
        String token = r.param("session_token");
        Integer id = token == null ? null : sessions.get(token);
        if (id == null) throw new Fail(401, token == null ? "Sign in first" : "Your session has expired. Please sign in again.");
        return user(id);
    }

    /** The signed-in user, or without a token the record of the signed-out device (anonymous_identifier). */
    private JsonObject subject(Request r) {
        if (r.param("session_token") != null) return me(r);
        String anon = need(r, "anonymous_identifier");
        if (!anonymous.containsKey(anon)) anonymous.put(anon, wrap("anonymous_identifier", new JsonPrimitive(anon)));
        return anonymous.get(anon);
    }

    /** Like me() where signing in is optional: null without a token, 401 with an unknown one. */
    private JsonObject maybeMe(Request r) {
        return r.param("session_token") == null ? null : me(r);
    }

    private static String token(Request r) { return r.param("session_token"); }

    private JsonObject userOut(JsonObject u, String token) {
        JsonObject o = u.deepCopy();
        o.addProperty("session_token", token);
        return o;
    }

    JsonObject user(int id) { return find(users, "id", String.valueOf(id)); }

    JsonObject userByPhone(String phone) {
        String key = phoneKey(phone);
        for (JsonObject u : users) if (key.equals(phoneKey(str(u, "phone")))) return u;
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users) if (email.equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    private JsonObject findCard(String idOrUuid) {
        for (JsonObject c : cards) if (idOrUuid.equals(str(c, "id")) || idOrUuid.equals(str(c, "galvetro_uuid"))) return c;
        return find(templates, "id", idOrUuid);
    }

    /** Digits only, with the US country code added to 10-digit numbers; "" for null. */
    static String phoneKey(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() == 10 ? "1" + d : d;
    }

    private static String fullName(JsonObject u) {
        String f = str(u, "first_name"), l = str(u, "last_name");
        return f == null ? str(u, "phone") : l == null ? f : f + " " + l;
    }

    private static String checkEmail(String email) {
        if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "Invalid email address");
        return email.trim();
    }

    /** A date in any of the app's formats (dd MMM yyyy, dd-MMMM-yyyy, yyyy-MM-dd) as yyyy-MM-dd. */
    private static String day(String s) {
        for (String f : new String[]{"yyyy-MM-dd", "dd MMM yyyy", "dd-MMMM-yyyy"}) {
            SimpleDateFormat in = new SimpleDateFormat(f, Locale.US);
            in.setLenient(false);
            try { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(s.trim())); } catch (ParseException ignored) { }
        }
        throw new Fail(422, "Invalid date: " + s);
    }

    private static String need(Request r, String name) {
        String v = r.param(name);
        if (v == null) throw new Fail(422, "Missing " + name);
        return v;
    }

    private static String nonBlank(Request r, String name) {
        String v = need(r, name).trim();
        if (v.isEmpty()) throw new Fail(422, "Missing " + name);
        return v;
    }

    private static double dbl(Request r, String name) {
        try { return Double.parseDouble(need(r, name)); } catch (NumberFormatException e) { throw new Fail(422, "Invalid " + name); }
    }

    private static <T> T found(T found, String what) {
        if (found == null) throw new Fail(404, "No such " + what);
        return found;
    }

    private static JsonObject fields(Request r, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names) o.addProperty(n, r.param(n));
        return o;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        if (data.has(key)) for (JsonElement e : data.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonArray visible(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) if (!bool(o, "is_hidden")) a.add(o);
        return a;
    }

    private static JsonObject find(List<JsonObject> l, String field, String value) {
        for (JsonObject o : l) if (value.equals(str(o, field))) return o;
        return null;
    }

    private static int nextId(List<JsonObject> l, String field) {
        int max = 0;
        for (JsonObject o : l) max = Math.max(max, num(o, field));
        return max + 1;
    }

    private static JsonObject withDefaults(JsonObject o, JsonObject defaults) {
        for (Map.Entry<String, JsonElement> e : defaults.entrySet()) if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy());
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) { JsonObject o = new JsonObject(); o.add(key, value); return o; }
    private static JsonObject obj(String lenientJson) { return new JsonParser().parse(lenientJson).getAsJsonObject(); }
    private static boolean isNull(JsonObject o, String k) { return !o.has(k) || o.get(k).isJsonNull(); }
    static String str(JsonObject o, String k) {
        if (isNull(o, k)) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() && e.getAsDouble() == Math.rint(e.getAsDouble())
                ? String.valueOf(e.getAsLong()) : e.getAsString();
    }
    private static int num(JsonObject o, String k) { return isNull(o, k) ? 0 : o.get(k).getAsInt(); }
    private static boolean bool(JsonObject o, String k) { return !isNull(o, k) && o.get(k).getAsBoolean(); }
    private static Reply ok(JsonElement e) { return Reply.json(200, e); }
    private static Reply created(JsonElement e) { return Reply.json(201, e); }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }
}
