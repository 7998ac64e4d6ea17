/*
 * Shows a dialog without a title bar that displays a title and message supplied by the caller: the
 * constructor stores both strings, and onCreate inflates the notification layout and copies them
 * into its two text views.
 */
package com.zenlebex.hozebook.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.models.Attach;

public class DialogNotification extends Dialog {

    public Activity c;
    public Dialog d;
    String text;
    String strtitle;

    Attach attach;

    public DialogNotification(Activity a, String text,String title) {
        super(a);
        c = a;
        this.text=text;
        this.strtitle=title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, because Android rejects
        // feature requests once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notification);

        TextView tv=(TextView) findViewById(R.id.text);
        TextView title=(TextView) findViewById(R.id.title);

        tv.setText(text);
        title.setText(strtitle);

    }
}
