/*
 * Stand-in for the support library's gesture detector, under the shortened name the code calls.
 * It hands on to the framework GestureDetector.
 */
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class e {
    private final GestureDetector detector;

    public e(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean a(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
