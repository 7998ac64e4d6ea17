/*
 * Makes taps on ClickableSpans work in a TextView while keeping ArrowKeyMovementMethod's selection
 * handling. A down or up touch over a span is consumed, and the span's onClick runs on the up. Any
 * other touch goes to the base class. getInstance lazily builds one shared instance.
 */
package com.zenlebex.rederbook.tools;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Keeps a paragraph's text selectable, as ArrowKeyMovementMethod does, while a tap on a
 * ClickableSpan (the sound, description and note icons) runs that span.
 */
public class EnhancedMovementMethod extends ArrowKeyMovementMethod {
    private static EnhancedMovementMethod sInstance;

    /**
     * Builds the instance on the first call; later calls return that same object.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new EnhancedMovementMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            Layout layout = widget.getLayout();
            if (layout != null) {
                // Turns the touch point into layout coordinates by removing the padding and adding
                // the scroll. For example, a touch at x 120 with 20 px left padding and no scroll
                // gives 100.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                // A zero-length range returns the spans that cover that character offset.
                ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
                // The down touch over a span is consumed too, so the base class never starts a
                // selection there. With overlapping spans only the first one runs.
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP)
                        spans[0].onClick(widget);
                    return true;
                }
            }
        }
        // Moves, cancels, and touches away from any span keep the base class's selection
        // behaviour.
        return super.onTouchEvent(widget, buffer, event);
    }
}
