package net.veldanor.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Blurred snapshots of views, for backgrounds behind overlays.
 */
public class BlurUtil {
    private static final int SCALE = 8;

    /**
     * Draws the view at one eighth of its size and scales it back up with filtering, which blurs
     * it; null when the view is missing or not laid out.
     */
    @Nullable
    public static Bitmap getBlurredBitmap(@Nullable View view) {
        // Below 8 px, the division gives a zero side, and createBitmap rejects that.
        if (view == null || view.getWidth() < SCALE || view.getHeight() < SCALE) {
            return null;
        }
        // For example, a 1080x1920 view is drawn into a 135x240 bitmap.
        Bitmap small = Bitmap.createBitmap(view.getWidth() / SCALE, view.getHeight() / SCALE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(1f / SCALE, 1f / SCALE);
        view.draw(canvas);
        // Filtering (true) is what turns the upscale into a blur rather than blocky pixels.
        return Bitmap.createScaledBitmap(small, view.getWidth(), view.getHeight(), true);
    }
}
