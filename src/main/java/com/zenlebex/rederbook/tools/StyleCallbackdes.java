/*
 * Runs the same selection action bar as StyleCallback, but with its own menu, no copy case, and
 * note panel views handed in through the constructor instead of read from MainActivity. A tap
 * rebuilds ssb from the TextView, then saves a highlight or opens the note panel, and redraws the
 * view with new spans. The Context must still be a MainActivity, since attachDes casts it to
 * measure the display.
 */
package com.zenlebex.rederbook.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;

import java.util.Random;

@SuppressWarnings("deprecation")
public class StyleCallbackdes implements ActionMode.Callback {
    public TextView tv;
    public Context c;
    public int sharh, bookid;
    /**
     * Rebuilt on each action tap; the save listener reads it only when tapped, so it gets the
     * latest copy.
     */
    public SpannableStringBuilder ssb;
    /**
     * Note panel views supplied by the caller. notTasks fills them for a new note, and the icon's
     * click handler in attachDes reuses them to show a stored one.
     */
    public TextView notText;
    public EditText notuser, nottitle;
    public Button handel, notsave;
    public ImageView notcancle;
    public SlidingDrawer slidingDrawer;

    public StyleCallbackdes(Context c, TextView tView, int sh, int bookid, TextView notText, EditText notuser, Button handel, Button notsave, ImageView notcancle, SlidingDrawer slidingDrawer, EditText nottitle) {
        this.c = c;
        this.tv = tView;
        this.sharh = sh;
        this.bookid = bookid;
        this.notText = notText;
        this.notuser = notuser;
        this.nottitle = nottitle;
        this.handel = handel;
        this.notsave = notsave;
        this.notcancle = notcancle;
        this.slidingDrawer = slidingDrawer;

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.styledes, menu);
        menu.removeItem(android.R.id.selectAll);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


        // Re-run on each prepare; these system ids differ from the app's menu ids, so only the
        // system entries go.
        menu.removeItem(android.R.id.selectAll);
        menu.removeItem(android.R.id.cut);
        menu.removeItem(android.R.id.copy);
        menu.removeItem(android.R.id.title);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Read before ssb is rebuilt; each case uses these offsets both for the record and for the
        // span.
        int start = tv.getSelectionStart();
        int end = tv.getSelectionEnd();
        ssb = new SpannableStringBuilder(tv.getText());


        switch (item.getItemId()) {

            case R.id.not:
                notTasks(start, end);
                return true;
            case R.id.yellow:
                // Codes 1, 2 and 3 pair with the yellow, blue and green spans, each with alpha
                // 0xAF.
                saveHighlight(tv.getId(), tv.getText().toString().substring(start, end), 1, start, end);
                ssb.setSpan(new BackgroundColorSpan(0xAFFFFF00), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        }

        // Unhandled ids return false, leaving them to the action mode.
        return false;
    }


    /**
     * Fills the caller's note panel from the selection and installs the save handler; storing
     * happens only on a notsave tap. The word-end search moves e from the selection end until the
     * character before it is a space. In "read more", selecting 0..2 gives e = 5 and finalEND = 4,
     * so the bold span covers "read".
     */
    public void notTasks(final int start, final int end) {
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
        // This is the index of that space, or the last index if the text ends first. It is saved
        // as notstart and used as the icon position.
        final int finalEND = e - 1;

        // An open drawer is closed before the handel click below.
        if (slidingDrawer.isOpened())
            slidingDrawer.close();
        String t = selectedtxt;
        // Only the preview is trimmed to 150 characters plus "..."; the saved note keeps the full
        // selection.
        if (selectedtxt.length() > 150)
            t = selectedtxt.substring(0, 150) + "...";

        notText.setText(t);
        notuser.setText("");
        nottitle.setText("");
        notsave.setVisibility(View.VISIBLE);
        notsave.setEnabled(true);
        handel.performClick();

        // This replaces any earlier listener, so only the latest selection is stored; start,
        // finalEND and selectedtxt are captured here.
        notsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Random r = new Random();

                // A random id from the whole non-negative int range: it cannot overflow, and notes
                // at one place or in different paragraphs practically never share one.
                int idForDb = r.nextInt(Integer.MAX_VALUE);
                // Unlike StyleCallback, the note's sharh is the literal 1, not the field; the
                // field still goes into highlights. notstart gets finalEND and noend gets the
                // selection start.
                Note obj = new Note(idForDb, tv.getId(), selectedtxt, notuser.getText().toString(), finalEND, bookid, 1, nottitle.getText().toString(), 1, 0, start);
                DatabaseManager db = new DatabaseManager(c);
                // handel is clicked a second time only when addNote reports success.
                if (db.addNote(obj))
                    handel.performClick();
                // The marker spans must be on ssb before this setText so they show with it.
                attachDes(obj);
                tv.setText(ssb, TextView.BufferType.SPANNABLE);
                InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The TextView holds its own copy, so this bold span appears only after the
                // following setText.
                CharacterStyle cs = new StyleSpan(Typeface.BOLD);
                ssb.setSpan(cs, start, finalEND, 1);
                tv.setText(ssb);

            }
        });

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    /**
     * Stores a highlight under a fresh random id with seenk_server 1 and deleted 0. The span is
     * left to the caller.
     */
    public void saveHighlight(int text_id, String highlight_text, int highlight_color, int highlight_start, int highlight_end) {
        DatabaseManager db = new DatabaseManager(c);
        Random r = new Random();

        // The same random id as notes, so highlights at one start practically never share one.
        int idForDb = r.nextInt(Integer.MAX_VALUE);
        Highlight obj = new Highlight(idForDb, text_id, highlight_text, highlight_color, highlight_start, highlight_end, sharh, bookid, 1, 0);
        db.addHighlightId(obj);
    }

    /**
     * Places the note marker on ssb only: an icon and a clickable span over the one character at
     * notstart. The caller's setText makes it visible.
     */
    public void attachDes(final Note obj) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        final MainActivity activity = (MainActivity) c;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The icon side scales with screen width, then doubles. A 1080 px screen gives 1080 * 25 /
        // 390 = 69 (integer division), so the icon is a 138 px square.
        int sizePlay = width * 25 / 390;
        Bitmap icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.panevis);
        Bitmap resized = Bitmap.createScaledBitmap(icon, sizePlay * 2, sizePlay * 2, false);
        // The image span draws in place of the character at notstart, which is the space after the
        // word when one exists.
        ssb.setSpan(new ImageSpan(resized), obj.notstart, obj.notstart + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Shows the stored note and hides and disables save, so the panel stays view-only
                // until notTasks enables it again.
                notText.setText(obj.not_text);
                notuser.setText(obj.not_text_user);
                nottitle.setText(obj.title);
                notsave.setVisibility(View.INVISIBLE);
                notsave.setEnabled(false);

                handel.performClick();
            }

        };

        ssb.setSpan(clickableSpan1, obj.notstart, obj.notstart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
