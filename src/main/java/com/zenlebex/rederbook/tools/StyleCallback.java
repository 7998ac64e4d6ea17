/*
 * Drives the text-selection action bar of one TextView. It inflates a custom menu and strips the
 * system items. On a tap it saves a coloured highlight, copies the selection, or opens a note
 * panel on the hosting MainActivity. Each tap first rebuilds the shared ssb copy of the view's
 * text. Highlight and note actions store a record through DatabaseManager, then redraw the view
 * from ssb with new spans. The Context passed in must be a MainActivity, because the note path
 * casts it to reach the panel views and the window.
 */
package com.zenlebex.rederbook.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;

import java.util.Random;

@SuppressWarnings("deprecation")
public class StyleCallback implements ActionMode.Callback {
    public TextView tv;
    public Context c;
    /**
     * Copied into every saved highlight and note.
     */
    public int sharh, bookid;
    /**
     * Rebuilt from tv on each action tap. The note save listener reads this field only when
     * tapped, so it sees the copy made by the latest tap.
     */
    public SpannableStringBuilder ssb;

    public StyleCallback(Context c, TextView tView, int sh, int bookid) {
        this.c = c;
        this.tv = tView;
        this.sharh = sh;
        this.bookid = bookid;


    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.style, menu);
        menu.removeItem(android.R.id.selectAll);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


        // Runs on every prepare, so these items are removed again if re-added. They are android
        // ids, so the app's own R.id.copy item from the style menu stays.
        menu.removeItem(android.R.id.selectAll);
        menu.removeItem(android.R.id.cut);
        menu.removeItem(android.R.id.copy);
        menu.removeItem(android.R.id.title);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Read before ssb is rebuilt; each case uses these offsets both for the stored record and
        // for the span.
        int start = tv.getSelectionStart();
        int end = tv.getSelectionEnd();
        ssb = new SpannableStringBuilder(tv.getText());


        switch (item.getItemId()) {

            case R.id.not:
                notTasks(start, end);
                return true;
            case R.id.yellow:
                // Colour codes 1, 2 and 3 match the yellow, blue and green spans; each span colour
                // has alpha 0xAF, so it is partly transparent.
                saveHighlight(tv.getId(), tv.getText().toString().substring(start, end), 1, start, end);
                ssb.setSpan(new BackgroundColorSpan(0xAFFFFF00), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only this setText shows the new span; changing ssb alone leaves the screen as it
                // was.
                tv.setText(ssb);
                return true;
            case R.id.blue:
                saveHighlight(tv.getId(), tv.getText().toString().substring(start, end), 2, start, end);
                ssb.setSpan(new BackgroundColorSpan(0xAF006DF0), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(ssb);
                return true;
            case R.id.green:
                saveHighlight(tv.getId(), tv.getText().toString().substring(start, end), 3, start, end);
                ssb.setSpan(new BackgroundColorSpan(0xAF91DC5A), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(ssb);
                return true;

            case R.id.copy:
                String s = tv.getText().toString().substring(start, end);
                ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                // Plain text with an empty label, so only the selected characters go to the
                // clipboard, without spans.
                ClipData clip = ClipData.newPlainText("", s);
                clipboard.setPrimaryClip(clip);
                return true;
        }

        // Unhandled ids return false, so the action mode does not treat them as consumed.
        return false;
    }


    /**
     * Prepares the note panel for the selection and installs a save handler; nothing is stored
     * until notsave is tapped. The selection end is pushed out to the end of its word. With text
     * "hello world" and selection 0..3, e goes 3, 4, 5, 6 and stops because index 5 is a space, so
     * finalEnd is 5 and the bold span covers "hello".
     */
    void notTasks(int start, int end) {
        final String maintxt = tv.getText().toString();
        final String selectedtxt = maintxt.substring(start, end);
        int e = end;
        // advance to the next space after the selection, stopping at the end of the text
        while (true) {
            String ee = maintxt.substring(e - 1, e);
            if (ee.equals(" ") || e >= maintxt.length())
                break;
            e++;

        }
        // This is the index of that space, or length - 1 if the text runs out first. It becomes
        // the note's notstart and the icon's position.
        final int finalEnd = e - 1;
        final MainActivity activity = (MainActivity) c;
        // An open slidingDrawer is closed before the handel click below.
        if (activity.slidingDrawer.isOpened())
            activity.slidingDrawer.close();
        String t = selectedtxt;
        // Only the panel preview is cut to 150 characters plus "..."; the note keeps the full
        // selection.
        if (selectedtxt.length() > 150)
            t = selectedtxt.substring(0, 150) + "...";

        activity.notText.setText(t);
        activity.notuser.setText("");
        activity.nottitle.setText("");
        // Save is re-enabled here because the icon's click handler in attachDes hides and disables
        // it when showing a stored note.
        activity.notsave.setVisibility(View.VISIBLE);
        activity.notsave.setEnabled(true);
        activity.handel.performClick();

        // This replaces any earlier listener, so only the latest selection is saved; start,
        // finalEnd and selectedtxt are captured here.
        activity.notsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Random r = new Random();

                // A random id from the whole non-negative int range: it cannot overflow, and notes
                // at one place or in different paragraphs practically never share one.
                int idForDb = r.nextInt(Integer.MAX_VALUE);
                // notstart gets finalEnd, and the final noend argument gets the selection start;
                // seenk_server is 1 and deleted is 0.
                Note obj = new Note(idForDb, tv.getId(), selectedtxt, activity.notuser.getText().toString(), finalEnd, bookid, sharh, activity.nottitle.getText().toString(), 1, 0, start);
                DatabaseManager db = new DatabaseManager(c);
                // handel is clicked again only if addNote reports success.
                if (db.addNote(obj))
                    activity.handel.performClick();
                // The icon and clickable spans go onto ssb before the first setText, so the marker
                // shows with it.
                attachDes(obj);
                tv.setText(ssb, TextView.BufferType.SPANNABLE);
                InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The TextView keeps its own copy of the text, so this bold span shows only after
                // the second setText.
                CharacterStyle cs = new StyleSpan(Typeface.BOLD);
                ssb.setSpan(cs, start, finalEnd, 1);
                tv.setText(ssb);

            }
        });

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    /**
     * Stores one highlight under a fresh random id. It does not touch the view, so callers add the
     * span themselves.
     */
    void saveHighlight(int text_id, String highlight_text, int highlight_color, int highlight_start, int highlight_end) {
        DatabaseManager db = new DatabaseManager(c);
        Random r = new Random();
        // The same random id as notes, so highlights at one start practically never share one.
        int idForDb = r.nextInt(Integer.MAX_VALUE);
        // seenk_server is 1 and deleted is 0, the same values new notes get.
        Highlight obj = new Highlight(idForDb, text_id, highlight_text, highlight_color, highlight_start, highlight_end, sharh, bookid, 1, 0);
        db.addHighlightId(obj);
    }

    /**
     * Puts the note marker on ssb over the single character [notstart, notstart + 1): a scaled
     * panevis icon drawn in place of that character, plus a clickable span that reopens the note.
     * It changes only ssb, so callers must call setText to show it.
     */
    void attachDes(final Note obj) {


        SharedPreferences getPrefs = c.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // The icon size follows the stored text size (default 15) and the screen width. Above 720
        // px it is size * 15, otherwise size * 4. So the default gives 225 px on a 1080 px screen
        // and 60 px on a 720 px one.
        int sizetext = getPrefs.getInt("size", 15);
        final MainActivity activity = (MainActivity) c;

        int sizePlay = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        if (720 < width) {
            sizePlay = sizetext * 15;
        } else if (720 >= width) {
            sizePlay = sizetext * 4;
        }

        Bitmap icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.panevis);
        Bitmap resized = Bitmap.createScaledBitmap(icon, sizePlay, sizePlay, false);
        ssb.setSpan(new ImageSpan(resized), obj.notstart, obj.notstart + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Shows the stored note and hides and disables save, so the panel stays view-only
                // until notTasks re-enables it.
                activity.notText.setText(obj.not_text);
                activity.notuser.setText(obj.not_text_user);
                activity.nottitle.setText(obj.title);
                activity.notsave.setVisibility(View.INVISIBLE);
                activity.notsave.setEnabled(false);

                activity.handel.performClick();
            }

        };
        ssb.setSpan(clickableSpan1, obj.notstart, obj.notstart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
