package app.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

class RoundedOutlineHelper extends CornerOutlineBase {
    private boolean fallbackClip = false;
    private float cornerRadius = 0.0f;

    RoundedOutlineHelper(@NonNull View view) {
        setupOutline(view);
    }

    private float computeRadius() {
        if (this.shapeAppearance != null && this.bounds != null) {
            return this.shapeAppearance.getTopRightCornerSize().getCornerSize(this.bounds);
        }
        return 0.0f;
    }

    private void setupOutline(@NonNull View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view2, Outline outline) {
                int i;
                int i2;
                int i3;
                int i4;
                // With no shape or empty bounds the outline is left as passed in. The int casts
                // truncate fractional bounds.
                if (RoundedOutlineHelper.this.shapeAppearance != null && !RoundedOutlineHelper.this.bounds.isEmpty()) {
                    i = (int) RoundedOutlineHelper.this.bounds.left;
                    i2 = (int) RoundedOutlineHelper.this.bounds.top;
                    i3 = (int) RoundedOutlineHelper.this.bounds.right;
                    i4 = (int) RoundedOutlineHelper.this.bounds.bottom;
                    outline.setRoundRect(i, i2, i3, i4, RoundedOutlineHelper.this.cornerRadius);
                }
            }
        });
    }

    private boolean isRoundedRect() {
        return (this.bounds.isEmpty() || this.shapeAppearance == null || !this.shapeAppearance.isRoundRect(this.bounds)) ? false : true;
    }

    // Pushes the square-cornered side out by the radius so that a single-radius round rect fits the shape
    private boolean adjustBoundsForCorners() {
        if (!this.bounds.isEmpty() && this.shapeAppearance != null && this.allowAdjust && !this.shapeAppearance.isRoundRect(this.bounds) && hasRoundedCorners(this.shapeAppearance)) {
            float cornerSize = this.shapeAppearance.getTopLeftCornerSize().getCornerSize(this.bounds);
            float cornerSize2 = this.shapeAppearance.getTopRightCornerSize().getCornerSize(this.bounds);
            float cornerSize3 = this.shapeAppearance.getBottomLeftCornerSize().getCornerSize(this.bounds);
            float cornerSize4 = this.shapeAppearance.getBottomRightCornerSize().getCornerSize(this.bounds);
            // The branches cover one side whose two corners are both 0 while the opposite two
            // share one size; that side is pushed out by the size. This condition is false when
            // the left corners are 0 and the right ones match, which falls through to the
            // left-side case.
            if (cornerSize != 0.0f || cornerSize3 != 0.0f || cornerSize2 != cornerSize4) {
                // Bounds 0,0,100,50 with top corners 0 and bottom corners 8 become 0,-8,100,50
                // with radius 8, so the extra top rounding lies outside the original bounds.
                if (cornerSize == 0.0f && cornerSize2 == 0.0f && cornerSize3 == cornerSize4) {
                    this.bounds.set(this.bounds.left, this.bounds.top - cornerSize3, this.bounds.right, this.bounds.bottom);
                    this.cornerRadius = cornerSize3;
                    return true;
                } else if (cornerSize2 == 0.0f && cornerSize4 == 0.0f && cornerSize == cornerSize3) {
                    this.bounds.set(this.bounds.left, this.bounds.top, this.bounds.right + cornerSize, this.bounds.bottom);
                    this.cornerRadius = cornerSize;
                    return true;
                } else if (cornerSize3 != 0.0f || cornerSize4 != 0.0f || cornerSize != cornerSize2) {
                    // No other mix of sizes can be drawn as one round rect.
                    return false;
                } else {
                    this.bounds.set(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom + cornerSize);
                    this.cornerRadius = cornerSize;
                    return true;
                }
            }
            this.bounds.set(this.bounds.left - cornerSize2, this.bounds.top, this.bounds.right, this.bounds.bottom);
            this.cornerRadius = cornerSize2;
            return true;
        }
        return false;
    }

    private static boolean hasRoundedCorners(@NonNull ShapeAppearanceModel shapeAppearance) {
        return (shapeAppearance.getTopLeftCorner() instanceof RoundedCornerTreatment) && (shapeAppearance.getTopRightCorner() instanceof RoundedCornerTreatment) && (shapeAppearance.getBottomLeftCorner() instanceof RoundedCornerTreatment) && (shapeAppearance.getBottomRightCorner() instanceof RoundedCornerTreatment);
    }

    @Override
    void applyToView(@NonNull View view) {
        // This is reset first because adjustBoundsForCorners may overwrite it with one corner
        // size.
        this.cornerRadius = computeRadius();
        // This short-circuits, so bounds are only adjusted when the shape is not already a round
        // rect. fallbackClip is true when a single round-rect outline can describe the shape.
        this.fallbackClip = isRoundedRect() || adjustBoundsForCorners();
        // View outline clipping is on exactly when shouldClipToOutline() returns false. Otherwise
        // the view is redrawn rather than having its outline refreshed.
        view.setClipToOutline(!shouldClipToOutline());
        if (shouldClipToOutline()) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    @Override
    boolean shouldClipToOutline() {
        // forceClip wins even when the outline could describe the shape.
        return !this.fallbackClip || this.forceClip;
    }
}
