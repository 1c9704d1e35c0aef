package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Stands in for the support library's EdgeEffectCompat, which GraphView 4.2.2's Viewport uses for
 * its overscroll glow (its support-v4 dependency is not served). Only the members GraphView calls,
 * delegating to androidx core's EdgeEffectCompat.
 */
public class EdgeEffectCompat {

    private final androidx.core.widget.EdgeEffectCompat edgeEffect;

    public EdgeEffectCompat(Context context) {
        edgeEffect = new androidx.core.widget.EdgeEffectCompat(context);
    }

    public void setSize(int width, int height) {
        edgeEffect.setSize(width, height);
    }

    public boolean isFinished() {
        return edgeEffect.isFinished();
    }

    public boolean onPull(float deltaDistance) {
        return edgeEffect.onPull(deltaDistance);
    }

    public boolean onRelease() {
        return edgeEffect.onRelease();
    }

    public boolean draw(Canvas canvas) {
        return edgeEffect.draw(canvas);
    }
}
