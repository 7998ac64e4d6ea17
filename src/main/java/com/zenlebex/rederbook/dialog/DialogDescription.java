/*
 * Shows a dialog from the des_dialog layout with an Attach's name and a long text. In that text,
 * stored notes appear as tappable icons and stored highlights as coloured backgrounds, and a
 * sliding drawer panel is used for reading and writing notes. onCreate builds the text in a fixed
 * order: note spans go into the shared builder ssb before it is set on the TextView, then the view
 * takes id as its id and highlights are looked up by that id and painted one at a time. Text
 * selection is handed to StyleCallbackdes, which receives the note panel's views. The close button
 * dismisses the dialog and the panel's cancel icon clears the panel.
 */
package com.zenlebex.rederbook.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.Attach;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;
import com.zenlebex.rederbook.tools.EnhancedMovementMethod;
import com.zenlebex.rederbook.tools.StyleCallbackdes;

import java.util.ArrayList;

public class DialogDescription extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    TextView text, txtname, notText;
    Button btnClose, handel;
    Boolean dl = true;
    Attach obj;
    int bookid;
    /**
     * Raw body text wrapped into ssb; each note's notstart is an offset into it.
     */
    String mainText;
    /**
     * Used as the TextView's id and as the key for loading notes and highlights.
     */
    int id;
    EditText notuser, nottitle;
    Button notsave;
    ImageView notcancle;
    SharedPreferences shared;
    /**
     * Created in onCreate before attachNot runs; attachNot adds its spans to this builder.
     */
    SpannableStringBuilder ssb = null;
    SlidingDrawer slidingDrawer;

    public DialogDescription(Activity a, Attach obj, int bookid, String text, int id) {
        super(a);
        this.c = a;
        this.obj = obj;
        this.bookid = bookid;
        this.mainText = text;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.des_dialog);

        Typeface tf = Typeface.createFromAsset(c.getAssets(),
                "yekan.ttf");

        DatabaseManager db = new DatabaseManager(c);

        txtname = (TextView) findViewById(R.id.name);
        text = (TextView) findViewById(R.id.des_text);
        btnClose = (Button) findViewById(R.id.close);
        handel = (Button) findViewById(R.id.handle2);
        notText = (TextView) findViewById(R.id.nottext2);
        notuser = (EditText) findViewById(R.id.notusertext2);
        nottitle = (EditText) findViewById(R.id.nottitle2);
        notsave = (Button) findViewById(R.id.notsave2);
        notcancle = (ImageView) findViewById(R.id.notcancel2);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer2);
        shared = c.getSharedPreferences("Prefs",
                c.MODE_PRIVATE);

        notcancle.setOnClickListener(this);

        txtname.setTypeface(tf);

        text.setTypeface(tf);
        btnClose.setTypeface(tf);
        // Text size comes from the "size" preference, 15 when unset.
        text.setTextSize(shared.getInt("size", 15));
        txtname.setText(obj.name);
        btnClose.setOnClickListener(this);


        ssb = new SpannableStringBuilder(mainText);
        ArrayList<Note> notes = db.getnots(id, bookid, 1);
        Log.i("qwwww", notes.size() + "");
        // Each note's spans must be added here, before setText below copies the builder into the
        // TextView.
        for (int i = 0; i < notes.size(); i++) {
            attachNot(notes.get(i));
        }
        text.setText(ssb, TextView.BufferType.SPANNABLE);

        // Set before getAll below, which reads the id back through getId.
        text.setId(id);
        text.setTextIsSelectable(true);
        text.setCustomSelectionActionModeCallback(new StyleCallbackdes(c, text, 1, bookid, notText, notuser, handel, notsave, notcancle, slidingDrawer,nottitle));
        // Taps reach the notes' ClickableSpans only through this movement method.
        text.setMovementMethod(EnhancedMovementMethod.getInstance());
        text.setClickable(false);


        db.getHighlightCount();
        Log.i("mayn", text.getId() + "");
        ArrayList<Highlight> highlightList = db.getAll(text.getId(), 1, bookid);
        // Each call rebuilds the text from what is currently shown, so note icons and earlier
        // highlights stay in place.
        for (int i = 0; i < highlightList.size(); i++) {
            setHighlightText(highlightList.get(i).highlight_start, highlightList.get(i).highlight_end, highlightList.get(i).highlight_color, text);
        }
    }

    /**
     * Places a scaled note icon over the character at the note's notstart and makes that same
     * character open the note in the panel; notstart must be less than the text length or setSpan
     * throws.
     */
    void attachNot(final Note obj) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The icon side is width*25/390 in integer arithmetic, then doubled; a 1080-pixel-wide
        // display gives 27000/390 = 69, so a 138×138 bitmap.
        int sizePlay = width * 25 / 390;

        Bitmap icon = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.panevis);
        ssb
                .setSpan(new ImageSpan(Bitmap.createScaledBitmap(icon,
                                sizePlay * 2, sizePlay * 2, false)),
                        obj.notstart,
                        obj.notstart + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (slidingDrawer.isOpened()) {
                                slidingDrawer.close();
                            }
                            String t = obj.not_text;
                            // Note text over 150 characters is shown as its first 150 plus "...",
                            // so notText never holds the full long note.
                            if (obj.not_text.length() > 150) {
                                t = obj.not_text.substring(0, 150) + "...";
                            }

                            notText.setText(t);
                            notuser.setText(obj.not_text_user);
                            nottitle.setText(obj.title);
                            // Save is hidden and disabled while an existing note is being shown.
                            notsave.setVisibility(View.INVISIBLE);
                            notsave.setEnabled(false);
                            handel.performClick();
                        }
                    }, obj.notstart,
                obj.notstart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cancel clicks handle2 and then empties the user text, title and quoted text fields.
            case R.id.notcancel2:

                handel.performClick();
                notuser.setText("");
                nottitle.setText("");
                notText.setText("");
                break;

            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the TextView's text with one more background span from start to end; spans already
     * on the text carry over because the builder copies tv's current text.
     */
    void setHighlightText(int start, int end, int color, TextView tv) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText());
        int bgColor = 0;
        // Codes 1 to 3 map to ARGB values with alpha 0xaf (175 of 255), so the text shows through;
        // any other code leaves bgColor 0, which is fully transparent.
        if (color == 1) {
            bgColor = 0xafffff00; // Yellow
        } else if (color == 2) {
            bgColor = 0xaf006df0;
        } else if (color == 3) {
            bgColor = 0xaf91dc5a;
        }


        // start and end must lie within the text or setSpan throws.
        ssb.setSpan(new BackgroundColorSpan(bgColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);

    }

}
