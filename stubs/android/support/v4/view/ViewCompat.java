package android.support.v4.view;

import android.view.View;

/**
 * Stands in for the support library's ViewCompat, which GraphView 4.2.2 calls (its support-v4
 * dependency is not served). Only the member GraphView calls, delegating to androidx core.
 */
public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
