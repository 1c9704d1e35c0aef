/*
 * Static helpers that read colors from theme attributes and blend them. Lookups go through
 * MaterialAttributes.resolve, which yields null for a missing attribute, or through
 * ThemeAttributes.resolveTypedValueOrThrow, which throws. A resolved value is read from its color
 * resource when resourceId is nonzero, and otherwise its raw data is used as the color. The blend
 * helpers then combine such colors with ColorUtils.
 */
package app.theme;

import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public class ThemeColors {

    /**
     * Scales the color's existing alpha by alpha/255 rather than replacing it. For example,
     * existing alpha 128 with alpha 128 gives 128*128/255 = 64 after integer division, and alpha
     * 255 keeps 128.
     */
    public static int setColorAlpha(int color, int alpha) {
        int colorAlpha = Color.alpha(color);
        int scaledAlpha = (alpha * colorAlpha) / 255;
        return ColorUtils.setAlphaComponent(color, scaledAlpha);
    }

    public static int getThemeColorOrDefault(Context context, int themeAttrId, int defaultColor) {
        Integer color = findThemeColor(context, themeAttrId);
        return color != null ? color : defaultColor;
    }

    /**
     * Throws through resolveTypedValueOrThrow if the attribute cannot be resolved. attrName is
     * passed along to that call.
     */
    public static int getThemeColorByName(Context context, int themeAttrId, String attrName) {
        TypedValue value = ThemeAttributes.resolveTypedValueOrThrow(context, themeAttrId, attrName);
        int resourceId = value.resourceId;
        // A nonzero resourceId means the attribute points at a color resource; zero means data
        // already holds the color value.
        if (resourceId != 0) {
            return ContextCompat.getColor(context, resourceId);
        } else {
            return value.data;
        }
    }

    public static int getViewThemeColor(View view, int themeAttrId) {
        TypedValue value = ThemeAttributes.resolveTypedValueOrThrow(view, themeAttrId);
        return resolveColorValue(view.getContext(), value);
    }

    /**
     * Resolves through the view's context, not through resolveTypedValueOrThrow as getViewThemeColor does.
     */
    public static int getViewThemeColorOrDefault(View view, int themeAttrId, int defaultColor) {
        return getThemeColorOrDefault(view.getContext(), themeAttrId, defaultColor);
    }

    /**
     * Returns null instead of throwing when the theme lacks the attribute, so callers can fall
     * back as getThemeColorOrDefault does.
     */
    public static Integer findThemeColor(Context context, int themeAttrId) {
        TypedValue value = MaterialAttributes.resolve(context, themeAttrId);
        return value != null ? resolveColorValue(context, value) : null;
    }

    /**
     * Returns null when the attribute is missing, and also when it holds a raw value of 0. That
     * means a literal fully transparent black yields null, not a list.
     */
    public static ColorStateList getThemeColorStateList(Context context, int themeAttrId) {
        TypedValue value = MaterialAttributes.resolve(context, themeAttrId);
        if (value == null) return null;
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        }
        if (value.data != 0) {
            return ColorStateList.valueOf(value.data);
        }
        return null;
    }


    /**
     * The value 0, fully transparent black, counts as not light; other colors count as light when
     * their luminance is above 0.5.
     */
    public static boolean isLightColor(int color) {
        if (color == 0)
            return false;
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Takes background first, but ColorUtils.compositeColors expects the foreground first, hence
     * the swapped order.
     */
    public static int compositeColors(int backgroundColor, int foregroundColor) {
        return ColorUtils.compositeColors(foregroundColor, backgroundColor);
    }

    private static int resolveColorValue(Context context, TypedValue value) {
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    /**
     * Multiplies the overlay's own alpha by alphaPercentage, rounds it, then composites the
     * overlay over baseColor. For example, overlay alpha 255 at 0.5 gives Math.round(127.5) = 128.
     */
    public static int applyAlphaOverlay(int baseColor, int overlayColor, float alphaPercentage) {
        int adjustedAlpha = Math.round((alphaPercentage * Color.alpha(overlayColor)));
        int blendedOverlay = ColorUtils.setAlphaComponent(overlayColor, adjustedAlpha);
        return compositeColors(baseColor, blendedOverlay);
    }

    /**
     * Both attributes go through getViewThemeColor, so a missing one throws rather than falling
     * back.
     */
    public static int blendThemeColors(View view, int baseAttrId, int overlayAttrId, float alphaPercentage) {
        int baseColor = getViewThemeColor(view, baseAttrId);
        int overlayColor = getViewThemeColor(view, overlayAttrId);
        return applyAlphaOverlay(baseColor, overlayColor, alphaPercentage);
    }
}
