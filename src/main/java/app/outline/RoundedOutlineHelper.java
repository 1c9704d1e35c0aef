/*
 * Keeps a view's outline in step with a Material shape so that the platform can clip to one
 * rounded rectangle. The constructor installs an outline provider that reads the shared bounds and
 * cornerRadius fields. applyToView recomputes the radius and decides whether a uniform-radius
 * round rect can represent the shape, possibly by enlarging bounds. It then turns outline clipping
 * on or off and invalidates either the view or its outline, while shouldClipToOutline reports the
 * cases where the outline cannot stand in or clipping is forced.
 */
package app.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

class RoundedOutlineHelper extends CornerOutlineBase {
    /**
     * True when the outline alone represents the shape; every applyToView call sets it again.
     */
    private boolean fallbackClip = false;
    /**
     * Radius handed to the outline provider; computeRadius seeds it and adjustBoundsForCorners may
     * overwrite it.
     */
    private float cornerRadius = 0.0f;

    RoundedOutlineHelper(@NonNull View view) {
        setupOutline(view);
    }

    /**
     * Uses only the top-right corner size, which equals every corner when the shape is a uniform
     * round rect; gives 0 with no shape or no bounds.
     */
    private float computeRadius() {
        if (this.shapeAppearance != null && this.bounds != null) {
            return this.shapeAppearance.getTopRightCornerSize().getCornerSize(this.bounds);
        }
        return 0.0f;
    }

    private void setupOutline(@NonNull View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View outlinedView, Outline outline) {
                // With no shape or with empty bounds the outline is left as passed in. Bounds are
                // cast to int, so 10.7 becomes 10.
                if (RoundedOutlineHelper.this.shapeAppearance != null && !RoundedOutlineHelper.this.bounds.isEmpty()) {
                    outline.setRoundRect((int) RoundedOutlineHelper.this.bounds.left, (int) RoundedOutlineHelper.this.bounds.top,
                            (int) RoundedOutlineHelper.this.bounds.right, (int) RoundedOutlineHelper.this.bounds.bottom,
                            RoundedOutlineHelper.this.cornerRadius);
                }
            }
        });
    }

    private boolean isRoundedRect() {
        return !this.bounds.isEmpty() && this.shapeAppearance != null && this.shapeAppearance.isRoundRect(this.bounds);
    }

    // Pushes the square-cornered side out by the radius so that a single-radius round rect fits the shape
    private boolean adjustBoundsForCorners() {
        // Proceeds only for an adjustable, non-empty shape whose corners are all rounded but which
        // is not already a uniform round rect.
        if (!this.bounds.isEmpty() && this.shapeAppearance != null && this.allowAdjust && !this.shapeAppearance.isRoundRect(this.bounds) && hasRoundedCorners(this.shapeAppearance)) {
            float topLeftSize = this.shapeAppearance.getTopLeftCornerSize().getCornerSize(this.bounds);
            float topRightSize = this.shapeAppearance.getTopRightCornerSize().getCornerSize(this.bounds);
            float bottomLeftSize = this.shapeAppearance.getBottomLeftCornerSize().getCornerSize(this.bounds);
            float bottomRightSize = this.shapeAppearance.getBottomRightCornerSize().getCornerSize(this.bounds);
            // When this is false (both left corners 0 and equal right corners), control drops to
            // the end: TL=BL=0 and TR=BR=8 move left out by 8 with radius 8.
            if (topLeftSize != 0.0f || bottomLeftSize != 0.0f || topRightSize != bottomRightSize) {
                // Both top corners square and equal bottom corners: the top edge moves up by that
                // radius.
                if (topLeftSize == 0.0f && topRightSize == 0.0f && bottomLeftSize == bottomRightSize) {
                    this.bounds.set(this.bounds.left, this.bounds.top - bottomLeftSize, this.bounds.right, this.bounds.bottom);
                    this.cornerRadius = bottomLeftSize;
                    return true;
                } else if (topRightSize == 0.0f && bottomRightSize == 0.0f && topLeftSize == bottomLeftSize) {
                    this.bounds.set(this.bounds.left, this.bounds.top, this.bounds.right + topLeftSize, this.bounds.bottom);
                    this.cornerRadius = topLeftSize;
                    return true;
                } else if (bottomLeftSize != 0.0f || bottomRightSize != 0.0f || topLeftSize != topRightSize) {
                    return false;
                } else {
                    // Reached only when both bottom corners are 0 and the top corners are equal:
                    // the bottom edge moves down.
                    this.bounds.set(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom + topLeftSize);
                    this.cornerRadius = topLeftSize;
                    return true;
                }
            }
            this.bounds.set(this.bounds.left - topRightSize, this.bounds.top, this.bounds.right, this.bounds.bottom);
            this.cornerRadius = topRightSize;
            return true;
        }
        return false;
    }

    private static boolean hasRoundedCorners(@NonNull ShapeAppearanceModel shapeAppearance) {
        return (shapeAppearance.getTopLeftCorner() instanceof RoundedCornerTreatment) && (shapeAppearance.getTopRightCorner() instanceof RoundedCornerTreatment) && (shapeAppearance.getBottomLeftCorner() instanceof RoundedCornerTreatment) && (shapeAppearance.getBottomRightCorner() instanceof RoundedCornerTreatment);
    }

    @Override
    void applyToView(@NonNull View view) {
        this.cornerRadius = computeRadius();
        // adjustBoundsForCorners changes the shared bounds in place, and the outline provider then
        // reads them; the || skips it when the shape is already a round rect.
        this.fallbackClip = isRoundedRect() || adjustBoundsForCorners();
        // Outline clipping is on only when the outline represents the shape and clipping is not
        // forced.
        view.setClipToOutline(!shouldClipToOutline());
        if (shouldClipToOutline()) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    @Override
    boolean shouldClipToOutline() {
        // True when the outline cannot stand in for the shape or when forceClip is set.
        return !this.fallbackClip || this.forceClip;
    }
}
