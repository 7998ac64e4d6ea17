/*
 * Robolectric tests for uploading local highlight and note changes from the main menu's cloud
 * button, and for NotificationService, which fetches notifications, stores them, posts them and
 * feeds the notification list. signInAsAli and changeNotesAndHighlights prepare a signed-in user
 * with three pending changes in the app database, and the sync tests then read the results back
 * through that same database. The poll tests start the service directly and wait for its
 * background work, in one case pointing it at a local HTTP server chosen through a system
 * property.
 */
package com.zenlebex.hozebook;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.JsonParser;
import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.activitys.LoginRegisterActivity;
import com.zenlebex.hozebook.activitys.NotificationActivity;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CloudAndNotificationTest extends AppTestCase {

    /**
     * Submits the login form and waits for the login screen to finish, then sets the same two
     * flags the other tests set before opening MainMenu, so its first-run screens do not get in
     * the way.
     */
    void signInAsAli() {
        LoginRegisterActivity login = open(LoginRegisterActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("ali");
        ((EditText) login.findViewById(R.id.paaassss)).setText("1234");
        login.findViewById(R.id.btnVorud).performClick();
        // The login result arrives later, so opening the menu before the screen finishes would
        // find no signed-in user.
        waitFor(login::isFinishing);
        prefs().edit().putBoolean("first", true).putBoolean("firstLearn", true).apply();
    }

    /**
     * A new highlight and note as the selection bar saves them, and the server's note deleted
     * from the notes list.
     */
    DatabaseManager changeNotesAndHighlights() {
        // Leaves exactly three pending changes: one added highlight, one added note and one
        // deleted note, which is why the badge later reads 3.
        DatabaseManager db = new DatabaseManager(app);
        // Book 104 is the key getAll(104, 0, 1) uses to read this highlight back, and 10405 is its
        // local id, which the server's answer is expected to replace.
        db.addHighlightId(new Highlight(10405, 104, "ضَرَبَ", 2, 0, 5, 0, 1, 1, 0));
        db.addNote(new Note(105121, 105, "اسم فاعل", "نکته", 12, 1, 0, "عنوان", 1, 0, 4));
        // Note 1 is the one the upload lists under notes.deleted and that getNotsNotSeenk(1) must
        // no longer return after the sync.
        db.deleteNotTag(1);
        return db;
    }

    @Test
    public void cloudButtonUploadsChangesAndAppliesTheServersAnswer() {
        signInAsAli();
        DatabaseManager db = changeNotesAndHighlights();
        MainMenu menu = open(MainMenu.class);
        TextView badge = menu.findViewById(R.id.seenk_count);
        assertEquals("3", badge.getText().toString());

        menu.findViewById(R.id.suport).performClick();
        // The upload dialog summarises the pending counts; only the added-highlight line is
        // checked here.
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) upload.findViewById(R.id.text)).getText().toString().contains("1 هایلایت جدید"));
        upload.findViewById(R.id.btnsend).performClick();
        // The badge and database change only once the server has answered, which the success toast
        // signals, so the checks below must wait for it.
        waitFor(() -> "به روز رسانی با موفقیت انجام شد".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("0", badge.getText().toString());
        Highlight uploaded = db.getAll(104, 0, 1).get(0);
        assertNotEquals("the server's id replaces the local one", 10405, uploaded.highlight_id);
        // A seenk_server of 0 on the highlight means nothing about it is still waiting to be
        // uploaded.
        assertEquals(0, uploaded.seenk_server);
        assertEquals(1, db.getnots(-1, 1, -1).size());
        assertTrue("a confirmed deleted note leaves the database", db.getNotsNotSeenk(1).isEmpty());
    }

    @Test
    public void uploadCarriesAddedItemsWholeAndDeletedOnesById() {
        signInAsAli();
        changeNotesAndHighlights();
        MainMenu menu = open(MainMenu.class);
        // Each getter returns a JSON member such as "highlights":{...}, so joining the three with
        // commas inside braces yields one parsable object.
        JsonObject data = JsonParser.parseString("{" + menu.getHighlightsTooseenk() + "," + menu.getNotsTooseenk()
                + "," + menu.getSoundTooseenk() + "}").getAsJsonObject();

        JsonObject highlight = data.getAsJsonObject("highlights").getAsJsonArray("added").get(0).getAsJsonObject();
        assertEquals(10405, highlight.get("highlight_id").getAsInt());
        assertFalse("the book id is not sent", highlight.has("bookid"));
        assertEquals(0, data.getAsJsonObject("highlights").getAsJsonArray("deleted").size());
        assertEquals(1, data.getAsJsonObject("notes").getAsJsonArray("deleted").get(0).getAsInt());
        assertEquals(1, data.getAsJsonObject("notes").getAsJsonArray("added").size());
        assertFalse(data.getAsJsonObject("sounds").has("edited"));
        // The counters are filled while the payload strings are built, so they reflect the same
        // three changes.
        assertEquals(1, menu.addedHighlightCount);
        assertEquals(1, menu.deletedNoteCount);
    }

    @Test
    public void aPollAnsweredWithoutDoneIsSkipped() throws IOException {
        // Port 0 lets the OS choose a free port; every request gets a 200 answer whose body has an
        // error member but no done member.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicLong answered = new AtomicLong();
        other.createContext("/", ex -> {
            byte[] body = "{\"error\":\"خطا\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // Set after the exchange closes, so a non-zero value means the service has already
            // received the whole answer.
            answered.set(System.currentTimeMillis());
        });
        other.start();
        System.setProperty("hozebook.server", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // The extra 500 ms gives the service time to act on the answer before the database is
        // checked.
        waitFor(() -> answered.get() > 0 && System.currentTimeMillis() > answered.get() + 500);
        other.stop(0);
        assertTrue(new DatabaseManager(app).getAllNotification(false).isEmpty());
    }

    @Test
    public void newNotificationsOfTheLastThreeDaysAreStoredPostedListedAndRead() {
        DatabaseManager db = new DatabaseManager(app);
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        service.startCommand(0, 1);
        // Three notifications are fetched, but only the two from the last three days are stored.
        waitFor(() -> db.getAllNotification(false).size() == 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("the five-day-old one is left out", 2, Shadows.shadowOf(manager).size());

        // Running the fetch again with the same answer must not duplicate rows already stored.
        service.get().calculateNotification();
        assertEquals("stored ones are not stored again", 2, db.getAllNotification(false).size());

        prefs().edit().putBoolean("first", true).putBoolean("firstLearn", true).apply();
        MainMenu menu = open(MainMenu.class);
        assertEquals("2", ((TextView) menu.findViewById(R.id.textView2)).getText().toString());
        menu.findViewById(R.id.bell).performClick();
        NotificationActivity list = (NotificationActivity) follow(nextStarted(menu));
        ListView rows = list.findViewById(R.id.list_notification);
        assertEquals(2, rows.getAdapter().getCount());
        // Clicking the first row shows its text in a dialog and changes its read state, which is
        // why the list under the true flag then holds one item.
        rows.performItemClick(null, 0, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(db.getAllNotification(false).get(0).title,
                ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals(1, db.getAllNotification(true).size());

        // Back from the list starts MainMenu again rather than only closing.
        list.onBackPressed();
        assertEquals(MainMenu.class.getName(), nextStarted(list).getComponent().getClassName());
    }
}
