package app.theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Theme attribute lookups that fail when the theme lacks the attribute. Material 1.2.1's
 * MaterialAttributes gives a TypedValue only through resolve, which returns null instead.
 */
final class ThemeAttributes {
    private ThemeAttributes() {
    }

    static TypedValue resolveTypedValueOrThrow(Context context, int attributeResId, String errorMessageComponent) {
        TypedValue value = MaterialAttributes.resolve(context, attributeResId);
        if (value == null) {
            throw new IllegalArgumentException(errorMessageComponent + " requires a value for the "
                    + context.getResources().getResourceName(attributeResId) + " attribute to be set in your app theme.");
        }
        return value;
    }

    static TypedValue resolveTypedValueOrThrow(View view, int attributeResId) {
        return resolveTypedValueOrThrow(view.getContext(), attributeResId, view.getClass().getCanonicalName());
    }
}
