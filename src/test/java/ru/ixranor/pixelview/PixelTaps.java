package ru.ixranor.pixelview;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/** Test helper: taps a cell of a pixel view through its touch handling, as a finger would. */
public final class PixelTaps {

    private static long time = SystemClock.uptimeMillis();

    private PixelTaps() {
    }

    /** Taps the centre of a cell, far enough in time from the last tap not to make a double tap. */
    public static void tap(PixelEditableView view, int col, int row) {
        float zoom;
        try {
            // zoom is private, so it is read by reflection; a rename fails the tap with an
            // AssertionError.
            Field field = PixelEditableView.class.getDeclaredField("zoom");
            field.setAccessible(true);
            zoom = field.getFloat(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Maps the cell centre through the zoom about the centre of the bounds; at zoom 1 the
        // first term is 0.
        float x = (view.bounds.width() - view.bounds.width() * zoom) / 2 + (view.gridOffsetX + col + 0.5f) * zoom;
        float y = (view.bounds.height() - view.bounds.height() * zoom) / 2 + (view.gridOffsetY + row + 0.5f) * zoom;
        // Taps 1000 ms apart are well past the double-tap timeout.
        time += 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps every cell of one colour. */
    public static void tapAll(PixelEditableView view, int color) {
        for (int row = 0; row < view.getBitmap().getHeight(); row++) {
            for (int col = 0; col < view.getBitmap().getWidth(); col++) {
                if (view.getBitmap().getPixel(col, row) == color) tap(view, col, row);
            }
        }
    }
}
