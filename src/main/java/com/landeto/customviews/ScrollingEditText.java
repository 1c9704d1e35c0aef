package com.landeto.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ScrollingEditText extends AppCompatEditText {
    public ScrollingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A null event is rejected before the parent is touched.
        if (event == null){
            return false;
        }
        /* Keep the parent from intercepting touches while the text is being scrolled */
        getParent().requestDisallowInterceptTouchEvent(true);

        // ACTION_MASK drops the pointer index bits, so only the action code is compared with
        // ACTION_UP.
        if ((event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_UP){
            /* Let the parent intercept touches again once the finger is lifted */
            getParent().requestDisallowInterceptTouchEvent(false);
            // Raising the click on lift keeps click listeners running even though this view claims
            // the touch stream.
            performClick();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick(){
        return super.performClick();
    }
}
