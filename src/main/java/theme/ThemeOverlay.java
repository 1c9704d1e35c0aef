/*
 * Builds a themed Context for a view from its XML attributes. A style read through the
 * themeOverlay attribute wraps the context, and a theme found in android:theme or the second theme
 * attribute is then layered on top. wrapContext is the entry point, and each private reader
 * obtains and recycles its own TypedArray.
 */
package theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import res.AttrIds;

public class ThemeOverlay {
    private static final int[] themeAttrs = { android.R.attr.theme, AttrIds.theme };
    private static final int[] styleAttrs = { AttrIds.themeOverlay };

    private static int readThemeOverlay(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);

        // The indexes 0 and 1 follow the order of themeAttrs, and 0 means the attribute is unset.
        int theme = ta.getResourceId(0, 0);
        int themeOverlay = ta.getResourceId(1, 0);

        ta.recycle();

        // android:theme takes precedence, and the second attribute is used only when it is absent.
        // Both unset gives 0.
        return theme == 0 ? themeOverlay : theme;
    }

    private static int readStyleAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The default style attribute and resource let a theme or default style provide the
        // overlay when the XML does not.
        TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);

        int style = ta.getResourceId(0, 0);

        ta.recycle();

        return style;
    }

    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        int style = readStyleAttr(context, attrs, defStyleAttr, defStyleRes);

        // If the context is already a wrapper built on this exact style, wrapping again would only
        // stack an identical theme, so the original context is kept.
        boolean skipStyle = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == style;

        if (style == 0 || skipStyle){
            return context;
        }

        ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, style);

        // The theme attribute is read from the original context and attrs, not from the wrapped
        // one.
        int themeOverlay = readThemeOverlay(context, attrs);
        if (themeOverlay != 0) {
            Resources.Theme theme = wrappedContext.getTheme();
            // force is true, so the values of this theme replace any values the style already set
            // on the wrapped theme.
            theme.applyStyle(themeOverlay, true);
        }

        return wrappedContext;
    }
}
