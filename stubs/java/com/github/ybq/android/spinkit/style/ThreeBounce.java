/*
 * Stand-in for Android-SpinKit's ThreeBounce (not served): three dots in a row that grow and shrink
 * one after another.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ThreeBounce extends Sprite {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width() / 3f, b.height()) * scale;
        paint.setColor(color);
        paint.setAlpha(alpha);
        for (int i = 0; i < 3; i++) {
            float grow = (float) Math.abs(Math.sin(Math.PI * (phase + i / 3f)));
            canvas.drawCircle(b.centerX() + (i - 1) * size, b.centerY(), size / 2 * grow, paint);
        }
    }
}
