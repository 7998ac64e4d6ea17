// Stand-in for Calligraphy's CalligraphyContextWrapper (the library is not served by Maven Central),
// written from the app's callers: every screen's attachBaseContext wraps its base context. The app
// sets no Calligraphy configuration (no default font), so the wrapper changes nothing visible.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;

public class CalligraphyContextWrapper extends ContextWrapper {

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }
}
