/*
 * EditText that reports AUTOFILL_TYPE_NONE, so the Android autofill framework neither fills nor
 * saves its content. Only the two-argument constructor exists, which is the one used when the view
 * is inflated from XML.
 */
package com.landeto.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getAutofillType() {
        return AUTOFILL_TYPE_NONE;
    }
}
