/*
 * Tests for the rows of MainMenu's navigation drawer and the screens they open: settings and their
 * effect on the reader, the update check, rating, sharing, the about page, the guide and the
 * questions list. Before each test both first-run flags are set and a new MainMenu is opened, so
 * the rows are addressed by position: 0 settings, 1 update check, 2 share, 3 about, 4 rate, 6
 * guide.
 */
package com.zenlebex.hozebook;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.activitys.AboutUsActivity;
import com.zenlebex.hozebook.activitys.SettingActivity;
import com.zenlebex.hozebook.activitys.ShareActivity;
import com.zenlebex.hozebook.activitys.SoalatMotedavel;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DrawerJobsTest extends AppTestCase {
    /**
     * Both fields are assigned afresh in openTheDrawerList before every test.
     */
    MainMenu menu;
    ListView rows;

    @Before
    public void openTheDrawerList() {
        prefs().edit().putBoolean("first", true).putBoolean("firstLearn", true).apply();
        menu = open(MainMenu.class);
        rows = menu.findViewById(R.id.list_menu);
    }

    @Test
    public void settingsChangeTheReadersTextSizeAndNightMode() throws Exception {
        clickRow(rows, 0);
        SettingActivity settings = (SettingActivity) follow(nextStarted(menu));
        ((SwitchButton) settings.findViewById(R.id.sb_default)).setChecked(true);
        SeekBar size = settings.findViewById(R.id.seekBar);
        size.setProgress(12);
        // setProgress does not fire onStopTrackingTouch, so the test invokes it as a user
        // releasing the knob; only then is the size saved and shown, progress 12 displaying as 22.
        Shadows.shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals("22", ((TextView) settings.findViewById(R.id.size_txt)).getText().toString());

        // Both flags are set before the reader opens; the book is then added to the user's books
        // and its files installed so the reader has paragraphs to show.
        prefs().edit().putBoolean("login", true).putBoolean("firstRead", true).apply();
        DatabaseManager db = new DatabaseManager(app);
        db.addMyBooks(db.getBook(1));
        installBookFiles("sample", "امثله");
        MainActivity reader = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 1).putExtra("par", -1));
        // The paragraph view with id 101 appears only once the reader has loaded the book, so the
        // size check waits for it.
        waitFor(() -> reader.findViewById(101) != null);
        ViewPager pager = reader.findViewById(R.id.pager);
        assertEquals(Color.BLACK, ((ColorDrawable) pager.getBackground()).getColor());
        TextView paragraph = reader.findViewById(101);
        // getTextSize returns pixels, so the stored 22 is multiplied by scaledDensity to compare.
        assertEquals(22f * reader.getResources().getDisplayMetrics().scaledDensity, paragraph.getTextSize(), 0.01f);
    }

    @Test
    public void releasingTheSizeKnobWithoutMovingItKeepsTheStoredSize() {
        prefs().edit().putInt("size", 18).apply();
        SettingActivity settings = open(SettingActivity.class);
        SeekBar size = settings.findViewById(R.id.seekBar);
        // Start and stop are called with no move in between, exactly like a tap on the knob.
        SeekBar.OnSeekBarChangeListener knob = Shadows.shadowOf(size).getOnSeekBarChangeListener();
        knob.onStartTrackingTouch(size);
        knob.onStopTrackingTouch(size);
        // The 15 default is used only if no size is stored; the stored 18 must survive the tap.
        assertEquals(18, prefs().getInt("size", 15));
        assertEquals("18", ((TextView) settings.findViewById(R.id.size_txt)).getText().toString());
    }

    @Test
    public void rateIsSentAndAnEmptyOneRefused() {
        clickRow(rows, 4);
        Dialog rate = ShadowDialog.getLatestDialog();
        // With the comment field empty, send is refused with a toast and the dialog stays open.
        rate.findViewById(R.id.btnsend).performClick();
        assertEquals("پرکردن فیلد نظر الزامیست", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());

        ((EditText) rate.findViewById(R.id.nazar)).setText("برنامه خوبی است");
        rate.findViewById(R.id.btnsend).performClick();
        // A filled comment is sent and the dialog closes once the request completes, so the test
        // waits for it to hide.
        waitFor(() -> !rate.isShowing());
        assertFalse(ShadowToast.getTextOfLatestToast().contains("عدم دسترسی"));
    }

    @Test
    public void updateCheckAnswers() {
        clickRow(rows, 1);
        // The update check's answer appears in a snackbar, not a toast.
        waitFor(() -> "در حال استفاده از آخرین نسخه هستید.".equals(snackbarText(menu)));
    }

    @Test
    public void questionsListExpandsToItsAnswers() {
        menu.findViewById(R.id.message).performClick();
        SoalatMotedavel questions = (SoalatMotedavel) follow(nextStarted(menu));
        ExpandableListView list = questions.findViewById(R.id.lvExp);
        // The questions screen shows 13 groups; expanding group 3 reveals an answer as its first
        // child.
        assertEquals(13, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.expandGroup(3));
        assertTrue(((String) list.getExpandableListAdapter().getChild(3, 0)).startsWith("امکانات برنامه"));
    }

    @Test
    public void shareSendsTheAppsNameAndAboutShowsTheApp() {
        clickRow(rows, 2);
        ShareActivity share = (ShareActivity) follow(nextStarted(menu));
        // ShareActivity at once starts a chooser that wraps an ACTION_SEND intent whose text
        // begins with the app's name.
        Intent chooser = Shadows.shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(share.getString(R.string.app_name)));

        clickRow(rows, 3);
        AboutUsActivity about = (AboutUsActivity) follow(nextStarted(menu));
        // As with the notification list, back from the about page starts MainMenu again.
        about.onBackPressed();
        assertEquals(MainMenu.class.getName(), nextStarted(about).getComponent().getClassName());
    }

    @Test
    public void guideRowShowsTheGuide() {
        clickRow(rows, 6);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
