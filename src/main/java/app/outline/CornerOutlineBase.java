package app.outline;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Shape and bounds that a view's outline is built from; subclasses decide between the view
 * outline and their own clipping.
 */
abstract class CornerOutlineBase {
    ShapeAppearanceModel shapeAppearance = null;
    final RectF bounds = new RectF();
    boolean allowAdjust = false;
    boolean forceClip = false;

    abstract void applyToView(@NonNull View view);

    abstract boolean shouldClipToOutline();
}
