/*
 * Builds one scrollable page of book text: each Paragraf becomes a selectable TextView, followed
 * by a page-number label. Each paragraph gets Persian digits, HTML-colored diacritics, tappable
 * icons for sound, description and notes, and background colors for stored highlights. onCreate
 * restores the paragraphs, book id and page number from the arguments Bundle. onCreateView then
 * reads preferences, sizes the icons from the screen width and runs makeViews, either directly or
 * through MakeViewsTask depending on the API level. makeViews keeps the paragraph being built in
 * the shared ssb field, so the attach methods must run after ssb is created for that paragraph and
 * before the next one replaces it.
 */
package com.zenlebex.rederbook.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlebex.buybook.Paragraf;
import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.dialog.DialogDes2;
import com.zenlebex.rederbook.models.Attach;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;
import com.zenlebex.rederbook.tools.EnhancedMovementMethod;
import com.zenlebex.rederbook.tools.StyleCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * A single page of a book, showing its paragraphs with their sound, description,
 * note and highlight marks, followed by the page number.
 */
@SuppressLint("ValidFragment")
public class ScreenSlidePageFragment extends Fragment {

    /**
     * Receives the paragraph views and then the page-number label, in the order makeViews returns
     * them.
     */
    LinearLayout mainLayout;
    SharedPreferences shared;
    String colorText,colorBackground,colorHeja,token;
    /**
     * sizePlay is the side length in pixels of every icon bitmap; onCreateView sets it before
     * makeViews runs, because the attach methods scale their icons with it.
     */
    int bookid,sizePlay;
    DatabaseManager db;
    /**
     * Spannable text of the paragraph currently being built; makeViews assigns a new builder per
     * paragraph and attachSound, attachDes and attachNot add their spans to whatever it holds at
     * call time.
     */
    SpannableStringBuilder ssb = null;
    ArrayList<Paragraf> paragrafs=new ArrayList<>();
    String macAddress;
    MainActivity mainActivity;
    NestedScrollView sv;
    ProgressBar pb;
    int intPageNumber;
   /**
    * Only created when the API level is above 19; onDestroy cancels it under the same test, so it
    * is never touched while null.
    */
   private MakeViewsTask mTask;

    public ScreenSlidePageFragment() {
    }

    /**
     * The sizetext argument is not kept. The text size is read from the "size" preference in
     * onCreateView instead. The other values are also kept in the arguments Bundle, from which
     * onCreate reads them back when the system recreates the fragment.
     */
    public ScreenSlidePageFragment(ArrayList<Paragraf> paragrafs1,int bookid,int sizetext,String macAddress,int intPageNumber) {
        this.bookid=bookid;
        this.macAddress=macAddress;
        this.paragrafs=paragrafs1;
        this.intPageNumber=intPageNumber;
        Bundle args=new Bundle();
        args.putSerializable("paragrafs",paragrafs1);
        args.putInt("bookid",bookid);
        args.putString("macAddress",macAddress);
        args.putInt("intPageNumber",intPageNumber);
        setArguments(args);

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paragrafs=(ArrayList<Paragraf>) getArguments().getSerializable("paragrafs");
        bookid=getArguments().getInt("bookid");
        macAddress=getArguments().getString("macAddress");
        intPageNumber=getArguments().getInt("intPageNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);
        // The "Prefs" store supplies "token", the text size "size" (default 15), "nightmod" and
        // "login", all read through this shared field.
        shared=getActivity().getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        mainLayout= (LinearLayout) rootView.findViewById(R.id.llmainfragment);
        pb= (ProgressBar) rootView.findViewById(R.id.progressBar3);
        sv= (NestedScrollView) rootView.findViewById(R.id.content);
        token=shared.getString("token","naboode");
        db=new DatabaseManager(getActivity());
        // The scroll listener, the paragraph click listener and the icon clicks all reach into
        // this activity's views, so the host must be a MainActivity or this cast throws
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        sv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling down hides the app bar with the up_out animation, but only if it is
                // currently visible, so repeated scroll events don't restart the animation.
                if (scrollY > oldScrollY) {
                    if (mainActivity.appBarLayout.getVisibility()==View.VISIBLE){
                        mainActivity.appBarLayout.setVisibility(View.INVISIBLE);
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.up_out);
                        mainActivity.appBarLayout.startAnimation(slide_up);}
                }
                // Scrolling up shows the app bar again with the up_in animation when it is hidden.
                if (scrollY < oldScrollY) {
                    if(mainActivity.appBarLayout.getVisibility()==View.INVISIBLE) {
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.up_in);
                        mainActivity.appBarLayout.startAnimation(slide_up);
                        mainActivity.appBarLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The edge checks run after the direction checks and can undo them: scrolling up
                // to 0 first shows the bar, then this block hides it again, so the bar stays
                // hidden at the top.
                if ( scrollY == 0 ){
                    if (mainActivity.appBarLayout.getVisibility()==View.VISIBLE){
                        mainActivity.appBarLayout.setVisibility(View.INVISIBLE);
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.up_out);
                        mainActivity.appBarLayout.startAnimation(slide_up);}
                }
                // Bottom edge is child height minus viewport height, e.g. 3000 - 1000 = 2000;
                // scrolling down to 2000 first hides the bar, then this block shows it, so it
                // stays visible at the end.
                if ( scrollY == (v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight())){
                    if (mainActivity.appBarLayout.getVisibility()==View.INVISIBLE){
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.up_in);
                        mainActivity.appBarLayout.startAnimation(slide_up);
                        mainActivity.appBarLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        Display display =getActivity(). getWindowManager(). getDefaultDisplay();
        Point size = new Point();
        display. getSize(size);
        int width = size. x;
        int sizetext=shared.getInt("size",15);
        // Example: with the default size 15, a 1080-pixel-wide screen gives 15*15 = 225-pixel
        // icons and a 720-pixel screen gives 15*4 = 60.
        if(720<width){
        sizePlay=sizetext*15;}
        else if(width<=720){
            sizePlay=sizetext*4;
        }
        // Up to API 19 the paragraphs are built and added right here on the UI thread. Newer
        // versions build them in MakeViewsTask while the progress bar shows, and onDestroy cancels
        // that task under the same version test.
        if (Build.VERSION.SDK_INT <= 19) {
            // makeViews always appends the page-number label, so the list holds at least one view
            // and the progress bar is always hidden here.
            ArrayList<TextView> tvs=makeViews();
            for (int i=0;i<tvs.size();i++){
            mainLayout.addView(tvs.get(i));pb.setVisibility(View.INVISIBLE);
            }
        } else {
            mTask=new MakeViewsTask();
            mTask.execute();


        }
        return rootView;
    }

    /**
     * Returns one TextView per paragraph, in list order, then the page-number label, even when
     * there are no paragraphs. Each paragraph goes through the prefix, text conversion, sound
     * icon, description icon, note icons, setText, listeners and highlights in that order.
     * Highlights read the text back from the view, so they must follow setText.
     */
    public ArrayList<TextView> makeViews() {
        ArrayList<TextView> tvs =new ArrayList<TextView>();
        for (int i = 0; i < paragrafs.size(); i++) {

            TextView textView2;
            if (Build.VERSION.SDK_INT > 19) {
                textView2 = (TextView) getActivity().getLayoutInflater().inflate(R.layout.paragraph, null);
            } else {
                textView2 =new TextView(getActivity());
                textView2.setAutoLinkMask(Linkify.ALL);

            }
            textView2.setPadding(10,10,10,10);
            Typeface tf = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),"Nassim.ttf");
            textView2.setTypeface(tf);
            // The paragraph id becomes the view id, which is later used to look up this
            // paragraph's highlights.
            textView2.setId(paragrafs.get(i).id);
            // setTextSize with a single float argument interprets the value in scaled pixels.
            textView2.setTextSize(shared.getInt("size",15));
            textView2.setTextColor(Color.BLACK);

            textView2.setTextIsSelectable(true);
            String txt;
            // The two-character "* " prefix gives the play icon a character to cover when the
            // sound span starts at 0.
            if (paragrafs.get(i).has_sound.equals("true"))
                txt="* "+paragrafs.get(i).text;
            else
                txt=paragrafs.get(i).text;

            // From API 19 the text goes through Html.fromHtml with colored diacritics. Below that
            // only the digits are converted, so no color markup is applied and newlines stay as
            // plain characters.
            if (Build.VERSION.SDK_INT >= 19) {

                if(shared.getBoolean("nightmod",false)){
                    ssb=new SpannableStringBuilder(Html.fromHtml(colorfulTextNightMod(txt)));
                }else
                    ssb =new SpannableStringBuilder(Html.fromHtml(colorfulText(txt)));
            }else
                ssb=new SpannableStringBuilder(persianNumber(txt));
            if (paragrafs.get(i).has_sound.equals("true")) {

                final Attach obj = new Attach(0, 0, paragrafs.get(i).id + "", "", paragrafs.get(i).id,bookid);
                attachSound(obj);
            }
            // A description icon is added only when sharhindex is 0 or more; e.g. sharhindex 10 on
            // a paragraph with sound puts the icon at 12.
            if(paragrafs.get(i).has_description.equals("true")) {
                if (paragrafs.get(i).sharhindex >= 0){
                    int index=paragrafs.get(i).sharhindex;
                    // the "* " sound marker shifts the description position by two characters
                    if (paragrafs.get(i).has_sound.equals("true"))
                        index+=2;
                final Attach obj = new Attach(index, 1, "شرح مطلب");
                attachDes(obj, paragrafs.get(i).description, paragrafs.get(i).id);}
            }


            // One icon per note stored for this paragraph and book; every attachNot call also
            // pushes the current ssb into textView2.
            ArrayList<Note> notes= db.getnots(paragrafs.get(i).id,bookid,0);
            for (int z=0;z<notes.size();z++){
                attachNot(notes.get(z),textView2);
            }
            textView2.setText(ssb, TextView.BufferType.SPANNABLE);

            textView2.setTextIsSelectable(true);
            textView2.setCustomSelectionActionModeCallback(new StyleCallback(getActivity(), textView2, 0,bookid));
            textView2.setMovementMethod(EnhancedMovementMethod.getInstance());
            // Below API 19 there is no HTML font color, so night mode needs an explicit white; at
            // exactly 19 the HTML path already supplies the colors.
            if(shared.getBoolean("nightmod",false)&&Build.VERSION.SDK_INT <19){
                textView2.setTextColor(Color.WHITE);
            }
            // Tapping the paragraph toggles the app bar: it hides when visible and shows in every
            // other state.
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainActivity.appBarLayout.getVisibility()==View.VISIBLE){
                        mainActivity.appBarLayout.setVisibility(View.INVISIBLE);
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.up_out);
                        mainActivity.appBarLayout.startAnimation(slide_up);
                    }
                    else
                    {
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.up_in);
                        mainActivity.appBarLayout.startAnimation(slide_up);
                        mainActivity.appBarLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Must run after setText, because setHighlightText copies textView2's current text and
            // would otherwise drop the icon spans.
            final ArrayList<Highlight> highlightList =db.getAll(textView2.getId(),0,bookid);
            for(int j=0;j<highlightList.size();j++){
                setHighlightText(highlightList.get(j).highlight_start,highlightList.get(j).highlight_end,highlightList.get(j).highlight_color,textView2);
            }


            tvs.add(textView2);
        }
        // Gray full-width label with the page number centered, always the last view on the page.
        TextView pageNumber=new TextView(getActivity());
        pageNumber.setBackgroundColor(Color.GRAY);
        pageNumber.setTextColor(Color.WHITE);
        pageNumber.setText(intPageNumber+"");
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "yekan.ttf");
        pageNumber.setTypeface(font);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity= Gravity.LEFT;
        pageNumber.setLayoutParams(lp);
        pageNumber.setGravity(Gravity.CENTER);
        tvs.add(pageNumber);
        return  tvs;
    }

    // Colors the Arabic diacritics red and converts digits to Persian digits, as HTML
    String colorfulText(String source) {
        // Each diacritic gets its own font tag, and newlines become <br> tags because
        // Html.fromHtml collapses raw newlines into spaces.
        return source.replace("َ", "<font color=#ff2f2f >َ</font>")
        .replace("ُ", "<font color=#ff2f2f >ُ</font>")
        .replace("ِ", "<font color=#ff2f2f >ِ</font>")
        .replace("ً", "<font color=#ff2f2f >ً</font>")
        .replace("ٌ", "<font color=#ff2f2f >ٌ</font>")
        .replace("ٍ", "<font color=#ff2f2f >ٍ</font>")
        .replace("ّ", "<font color=#ff2f2f >ّ</font>")
        .replace("ْ", "<font color=#ff2f2f >ْ</font>")
        .replace("1", "۱").replace("2", "۲")
        .replace("3", "۳").replace("4", "۴")
        .replace("5", "۵").replace("6", "۶")
        .replace("7", "۷").replace("8", "۸")
        .replace("9", "۹").replace("0", "۰")
                .replace("\n", "<br>");

        }

    // Night mode variant: white text with pink diacritics
    String colorfulTextNightMod(String source) {
        // Opens a white run before the text; each diacritic closes the current white run, emits
        // its own tag and reopens white, and the final "</font>" closes the last run so the tags
        // stay balanced.
        source="<font color=#ffffff >"+source;
        source=source.replace("َ", "</font><font color=#f06292 >َ</font><font color=#ffffff >")
                .replace("ُ", "</font><font color=#f06292 >ُ</font><font color=#ffffff >")
                .replace("ِ", "</font><font color=#f06292 >ِ</font><font color=#ffffff >")
                .replace("ً", "</font><font color=#f06292 >ً</font><font color=#ffffff >")
                .replace("ٌ", "</font><font color=#f06292 >ٌ</font><font color=#ffffff >")
                .replace("ٍ", "</font><font color=#f06292 >ٍ</font><font color=#ffffff >")
                .replace("ّ", "</font><font color=#f06292 >ّ</font><font color=#ffffff >")
                .replace("ْ", "</font><font color=#f06292 >ْ</font><font color=#ffffff >")
                .replace("\n", "<br>")
                .replace("1", "۱").replace("2", "۲")
                .replace("3", "۳").replace("4", "۴")
                .replace("5", "۵").replace("6", "۶")
                .replace("7", "۷").replace("8", "۸")
                .replace("9", "۹").replace("0", "۰");

        source=source + "</font>";

        return  source;
    }
    /**
     * Used below API 19, where no HTML is applied; each ASCII digit maps to its Persian digit,
     * e.g. "12" becomes "۱۲".
     */
    String persianNumber(String source){

        return  source.replace("1", "۱").replace("2", "۲")
                .replace("3", "۳").replace("4", "۴")
                .replace("5", "۵").replace("6", "۶")
                .replace("7", "۷").replace("8", "۸")
                .replace("9", "۹").replace("0", "۰");

    }


    /**
     * Covers the one character at obj.start with the play icon, scaled to sizePlay square, and
     * puts a clickable span on the same character so tapping the icon triggers playback.
     */
    void attachSound(final Attach obj) {

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.play);
        ssb.setSpan(new ImageSpan(Bitmap.createScaledBitmap(icon, sizePlay, sizePlay, false)), obj.start, obj.start + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Playback needs the "login" preference and db.isSell for this book; otherwise a
                // Snackbar message is shown on the tapped view instead.
                if(shared.getBoolean("login",false)) {
                    if(db.isSell(bookid)) {
                        // Expects a PlayerFragment in R.id.fragment_place, which receives the
                        // Attach and plays it, after which the activity's player view is made
                        // visible.
                        PlayerFragment frag = (PlayerFragment)
                                getFragmentManager().findFragmentById(R.id.fragment_place);
                        frag.playSound(obj);
                        MainActivity m= (MainActivity) getActivity();
                        m.sacalPlayer.setVisibility(View.VISIBLE);
                    }else
                        Snackbar.make(widget, "کتاب را خریداری نکرده اید.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                }else
                    Snackbar.make(widget, "برای پخش صوت ابتدا باید وارد حساب کاربری خود شوید.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
            }
        };
        ssb.setSpan(clickableSpan, obj.start, obj.start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * Same one-character icon and clickable span as attachSound; the Base64 description is decoded
     * only on tap and passed to DialogDes2 with the attach, the book id and the paragraph id.
     */
    void attachDes(final Attach obj,final String text,final int idp){
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.sheets);
        ssb.setSpan(new ImageSpan(Bitmap.createScaledBitmap(icon, sizePlay, sizePlay, false)), obj.start, obj.start + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                DialogDes2 dd2=new DialogDes2(getActivity(),obj,bookid,strBase64(text),idp);
                dd2.setCancelable(true);
                dd2.show();

            }
        };
        ssb.setSpan(clickableSpan, obj.start, obj.start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Decodes with Base64.DEFAULT and reads the bytes as UTF-8; the catch only returns the empty
     * text, and UTF-8 is a charset every Java platform must support.
     */
    String strBase64(String base64){
        String text="";
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Places the note icon at obj.notstart with a click that opens the note in the activity's
     * drawer, and bolds the text from obj.end up to that icon.
     */
    void attachNot(final Note obj,TextView tv) {

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.panevis);
        ssb.setSpan(new ImageSpan(Bitmap.createScaledBitmap(icon, sizePlay, sizePlay, false)), obj.notstart, obj.notstart + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MainActivity m= (MainActivity) getActivity();
                // An open drawer is closed first, so that the click on handel at the end presents
                // the newly filled note.
                if(m.slidingDrawer.isOpened()){
                    m.slidingDrawer.close();
                }
                String t=obj.not_text;
                // Long notes are cut for display, e.g. a 200-character note shows its first 150
                // characters followed by "...".
                if(obj.not_text.length()>150){
                    t=obj.not_text.substring(0, 150)+"...";
                }
                m.notText.setText(t);
                m.notuser.setText(obj.not_text_user);
                m.nottitle.setText(obj.title);
                // The save control is hidden and disabled, so the drawer shows an existing note
                // for reading only.
                m.notsave.setVisibility(View.INVISIBLE);
                m.notsave.setEnabled(false);
                m.handel.performClick();

            }
        };
        ssb.setSpan(clickableSpan, obj.notstart, obj.notstart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        CharacterStyle cs = new StyleSpan(Typeface.BOLD);
        ssb.setSpan(cs, obj.end, obj.notstart, 1);
        // The text is set after every note, so the view holds the latest ssb even before the final
        // setText in makeViews.
        tv.setText(ssb );
    }

    /**
     * Maps color codes 1, 2 and 3 to fixed background colors; any other code leaves 0, which is a
     * fully transparent ARGB value. It works on a copy of the view's text, so earlier spans are
     * kept, and start and end must lie within that text or setSpan throws.
     */
    void  setHighlightText(int start , int end ,int color,TextView tv){
        SpannableStringBuilder ssb=new SpannableStringBuilder(tv.getText());
        int c=0;
        if(color==1)
            c=0xafffff00;
        else if(color==2)
            c=0xaf006df0;
        else if(color==3)
            c=0xaf91dc5a;
        ssb.setSpan(new BackgroundColorSpan(c), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the worker and keeps onPostExecute from running, so no views are
        // added after the fragment is destroyed.
        if(Build.VERSION.SDK_INT > 19){
            mTask.cancel(true);}
        super.onDestroy();
    }

    /**
     * onPreExecute shows the progress bar on the UI thread, doInBackground runs makeViews on a
     * worker thread, and onPostExecute adds the returned views to mainLayout back on the UI
     * thread.
     */
    private class MakeViewsTask extends AsyncTask<Void,Void,ArrayList<TextView>>{

        @Override
        protected void onPreExecute() {

            pb.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<TextView> doInBackground(Void... voids) {
            return makeViews();
        }

        @Override
        protected void onPostExecute(ArrayList<TextView> tvs) {
            // This task is only started above API 19, so the check always passes here.
            if (Build.VERSION.SDK_INT >= 19) {
                for (int i=0;i<tvs.size();i++){
                    mainLayout.addView(tvs.get(i));pb.setVisibility(View.INVISIBLE);
                }
            }
            super.onPostExecute(tvs);
        }
    }
}
