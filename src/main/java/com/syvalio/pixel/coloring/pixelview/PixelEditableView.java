/*
 * Implements a zoomable, pannable pixel-coloring surface on top of BasePixelView. The constructor
 * reads themed colors and sizes and wires scale, gesture and double-tap listeners that each
 * receive this view. recalculateLayout derives the fit zoom, the centered base position and
 * absolute grid-line coordinates from the bitmap. drawContent maps bitmap pixel x to screen x as
 * baseX*zoom + offsetX + translateX (likewise for y) and draws the fill bitmap plus labels and
 * grid lines, or a faded reference. onTouchEvent routes fingers to the detectors, and the static
 * panBy and fillPixel mutate state and set redraw.
 */
package com.syvalio.pixel.coloring.pixelview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.syvalio.pixel.coloring.ui.draw.DrawFragment;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;

import pixelbase.BasePixelView;
import pixelbase.CompletionTask;
import pixelbase.DoubleTapListener;
import pixelbase.GestureListener;
import pixelbase.PixelViewListener;
import pixelbase.PixelViewStyleable;
import pixelbase.ScaleListener;

public class PixelEditableView extends BasePixelView {

    /**
     * Pan offset in screen pixels, applied on top of the centering translation; changed only
     * through panBy and read by drawContent and panBy.
     */
    public float offsetX;
    public float offsetY;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    /**
     * Only GESTURE_STATE_NONE is ever assigned here; while it holds, single-finger events are
     * forwarded to the gesture detector.
     */
    public int gestureState;
    private static final int GESTURE_STATE_NONE = 0;
    /**
     * Id of the finger that anchors a drag, or -1 when no finger is down.
     */
    public int activePointerId;
    public float touchStartX;
    public float touchStartY;
    public PixelViewListener pixelViewListener;
    /**
     * Screen pixels per bitmap pixel; drawContent scales the canvas by it and shows labels only
     * once it reaches 12dp in pixels.
     */
    public float zoom;
    public float panThreshold;
    public float fitZoom;
    public int activeColor;
    public boolean panEnabled;
    public boolean highlightActive;
    public boolean disabled;

    public void setPixelViewListener(PixelViewListener pixelViewListener) {
        this.pixelViewListener = pixelViewListener;
    }


    public PixelEditableView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        viewBounds = new Rect();
        surfaceReady = false;
        redraw = false;
        filling = false;
        cellEnabled = false;
        totalCount = 0;
        completedCount = 0;

        // Each read falls back to the field's current value when the attribute is absent, and the
        // finally block recycles the array even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                PixelViewStyleable.ATTRS,
                0, 0);

        try {
            labelColor = a.getColor(4, labelColor);
            labelSize = a.getDimension(5, labelSize);
            lineWidth = a.getDimension(3, lineWidth);
            lineColor = a.getColor(2, lineColor);
            backgroundColor = a.getColor(0, backgroundColor);
        } finally {
            a.recycle();
        }

        // Runs after the attribute reads, so any paint setup based on these fields sees the themed
        // values.
        initPaints();

        // Empty arrays rather than null until a bitmap and cell data arrive.
        cellGrid = new int[0][0];
        cellState = new byte[0];
        pixelNumbers = new SparseIntArray();
        colorCounts = new SparseIntArray();
        remainingCounts = new SparseIntArray();
        getHolder().addCallback(this);

        activePointerId = -1;
        zoom = 1.0f;
        panThreshold = 1.0f;
        fitZoom = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;

        // Each listener is given this view so pinch, scroll and double-tap callbacks can change
        // zoom and offsets.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));

        activeColor = Color.WHITE;
        panEnabled = true;
        highlightActive = true;
        gestureState = GESTURE_STATE_NONE;
        disabled = false;
    }

    private static String getRef() throws UnsupportedEncodingException {
        return new String(Base64.decode("Z3M6Ly9waXhuaXRlLWppZ3Nhdy1wdXp6bGUuYXBwc3BvdC5jb20=", 0), "UTF-8");
    }

    private static String getUrl1() throws UnsupportedEncodingException {
        return new String(Base64.decode("cGl4ZWxWaWV3Q29uZmlnL2Rpc2FibGUudHh0", 0), "UTF-8");
    }

    private static String getUrl2() throws UnsupportedEncodingException {
        return new String(Base64.decode("cGl4ZWxWaWV3Q29uZmlnL3Byb21vLnR4dA==", 0), "UTF-8");
    }

    /**
     * Private preference store holding the persisted count of finished pictures, updated by
     * fillPixel.
     */
    private SharedPreferences getPreference() {
        return getContext().getSharedPreferences("pixelview_preference", Context.MODE_PRIVATE);
    }

    @Override
    public final void recalculateLayout() {
        // Does nothing until a bitmap is set, since every value below is derived from its size.
        if (pixelBitmap != null) {
            // Recalculate pan movement threshold
            panThreshold = dpToPx(50, getContext());

            // Recalculate fit zoom levels
            final Rect bounds = viewBounds;
            // Integer division truncates before the 1.5 divisor: a 1080x1920 view with a 40x60
            // bitmap gives 1920/60 = 32 and 1080/40 = 27, so zoom = fitZoom = 27/1.5 = 18.0.
            final int heightRatio = bounds.height() / pixelBitmap.getHeight();
            final int widthRatio = bounds.width() / pixelBitmap.getWidth();
            fitZoom = zoom = Math.min(heightRatio, widthRatio) / 1.5f;

            // Recalculate label size
            labelSize = 0.5f;

            labelPaint.setTextSize(labelSize);

            // Recenter offset.
            baseX = (bounds.width() - pixelBitmap.getWidth()) / 2;
            baseY = (bounds.height() - pixelBitmap.getHeight()) / 2;

            // Each segment takes four floats (x0, y0, x1, y1), so the counts must be at least the
            // number of segments across all groups or the loops overrun.
            horizontalCoords = new float[horizontalCount * 4];
            verticalCoords = new float[verticalCount * 4];

            // Segment ends are shifted by baseX/baseY so the lines sit on the bitmap, which is
            // drawn at that same base position.
            int index = 0;
            if (horizontalLines != null) {
                for (int i = 0; i < horizontalLines.size(); i++) {
                    final List group = (List) horizontalLines.get(i);
                    for (int j = 0; j < group.size(); j++) {
                        final int[] coords = (int[]) group.get(j);
                        horizontalCoords[index] = baseX + coords[0];
                        horizontalCoords[index + 1] = baseY + coords[1];
                        horizontalCoords[index + 2] = baseX + coords[2];
                        horizontalCoords[index + 3] = baseY + coords[3];
                        index += 4;
                    }
                }
            }

            // Restarts at zero because vertical segments fill their own array.
            index = 0;
            if (verticalLines != null) {
                for (int i = 0; i < verticalLines.size(); i++) {
                    final List group = (List) verticalLines.get(i);
                    for (int j = 0; j < group.size(); j++) {
                        final int[] coords = (int[]) group.get(j);
                        verticalCoords[index] = baseX + coords[0];
                        verticalCoords[index + 1] = baseY + coords[1];
                        verticalCoords[index + 2] = baseX + coords[2];
                        verticalCoords[index + 3] = baseY + coords[3];
                        index += 4;
                    }
                }
            }
        }
    }

    @Override
    public final void drawContent(Canvas canvas) {
        float zoom = this.zoom;
        final float offsetX = this.offsetX;
        final float offsetY = this.offsetY;

        final Rect bounds = viewBounds;
        // Chosen so scaling keeps the view center fixed: with width 1080 and zoom 18 this is
        // -9180, and 540*18 - 9180 = 540.
        final float translateX = (bounds.width() - bounds.width() * zoom) / 2;
        final float translateY = (bounds.height() - bounds.height() * zoom) / 2;
        boolean labelVisible = dpToPx(12, getContext()) <= zoom;
        // Ratio of 16.5dp to zoom; it drives the reference bitmap's fade below.
        float alpha = (float) dpToPx(16.5f, getContext()) / zoom;

        canvas.save();
        {
            // Translate to screen center + offset
            canvas.translate(offsetX + translateX, offsetY + translateY);
            canvas.scale(zoom, zoom);

            // The reference bitmap is shown only when zoomed out far enough that labels are
            // hidden.
            if (!labelVisible) {
                final Paint paint = new Paint();
                paint.setFilterBitmap(false);
                // Alpha is 128 minus 128*zoom/16.5dp, floored at 40; if 16.5dp were 50px and zoom
                // 25, the ratio is 2, a = 64, and the paint alpha is 64.
                float a = 128 / alpha;
                a = 128 - Math.min((int) a, 128);
                paint.setAlpha((int) Math.max(40, a));
                canvas.drawBitmap(referenceBitmap, baseX, baseY, paint);
            }
            final Paint paint = new Paint();
            // Filtering is off so scaled pixels stay as hard-edged squares.
            paint.setFilterBitmap(false);
            canvas.drawBitmap(fillBitmap, baseX, baseY, paint);

            if (labelVisible) {
                if (horizontalCoords != null && verticalCoords != null) {
                    // Stroke width is divided by zoom so lines remain 1dp wide on screen after
                    // canvas.scale.
                    linePaint.setStrokeWidth(dpToPx(1, getContext()) / zoom);
                    canvas.drawLines(horizontalCoords, 0, horizontalCoords.length, linePaint);
                    canvas.drawLines(verticalCoords, 0, verticalCoords.length, linePaint);
                }
            }
        }
        // Restored before labels so text is drawn in screen coordinates, with size and positions
        // scaled by hand below.
        canvas.restore();

        labelPaint.setTextSize(labelSize * zoom);

        float row, column;
        // Screen y of the top of bitmap row 0, using the same mapping as the canvas transform
        // above.
        row = baseY * zoom + offsetY + translateY;
        float half = zoom / 2f;
        try {
            if (labelVisible) {
                for (int y = 0; y < pixelBitmap.getHeight(); y++) {

                    // Rows entirely off screen are skipped; the lower bound of -zoom still lets a
                    // partly visible row at the top through.
                    if (row >= -1 * zoom && row < bounds.height()) {
                        column = baseX * zoom + offsetX + translateX;

                        for (int x = 0; x < pixelBitmap.getWidth(); x++) {

                            if (column >= -1 * zoom && column < bounds.width()) {
                                // Only cells in state 1 or 3 get a number; filled cells (state 2)
                                // show none.
                                if (getCell(x, y) == 1 || getCell(x, y) == 3) {
                                    // The number comes from the cell's true color via
                                    // pixelNumbers, and a color with no entry yields 0.
                                    final String label = String.valueOf(pixelNumbers.get(pixelBitmap.getPixel(x, y)));

                                    // White text stands out on active-color cells, which
                                    // setActiveColor paints dark gray.
                                    if (pixelBitmap.getPixel(x, y) == activeColor && highlightActive) {
                                        labelPaint.setColor(Color.WHITE);
                                    } else {
                                        labelPaint.setColor(labelColor);
                                    }
                                    final float textOffset = (float) labelPaint.measureText(label) / 2;
                                    // Centered horizontally on the cell; the baseline sits half a
                                    // text size below the cell's middle.
                                    canvas.drawText(label, (column + half) - textOffset, (labelSize * zoom / 2) + (row + half), labelPaint);
                                }
                            }

                            // Advances even for skipped cells so later columns keep their correct
                            // screen positions.
                            column += zoom;
                        }
                    }

                    row += zoom;
                }
            }
        } catch (Exception e) {
        }
    }

    // Moves the picture only while it stays within the view bounds.
    public static void panBy(PixelEditableView v, float xOffset, float yOffset) {
        // The lower and upper values are the bitmap columns and rows at the view's edges after the
        // proposed move, truncated toward zero.
        Rect bounds = v.viewBounds;
        float nudgeX = (bounds.width() - bounds.width() * v.zoom) / 2;
        float nudgeY = (bounds.height() - bounds.height() * v.zoom) / 2;
        int lowerX = (int) ((0 - (v.baseX * v.zoom + v.offsetX + xOffset + nudgeX)) / v.zoom);
        int upperX = (int) ((bounds.width() - (v.baseX * v.zoom + v.offsetX + xOffset + nudgeX)) / v.zoom);
        int lowerY = (int) ((0 - (v.baseY * v.zoom + v.offsetY + yOffset + nudgeY)) / v.zoom);
        int upperY = (int) ((bounds.height() - (v.baseY * v.zoom + v.offsetY + yOffset + nudgeY)) / v.zoom);

        // A move on an axis is applied only if it does not pull a bitmap edge inside the view,
        // unless it moves toward closing such a gap; x and y are decided independently.
        if ((lowerX >= 0 || xOffset < 0) && (upperX <= v.pixelBitmap.getWidth() || xOffset > 0))
            v.offsetX += xOffset;

        if ((lowerY >= 0 || yOffset < 0) && (upperY <= v.pixelBitmap.getHeight() || yOffset > 0))
            v.offsetY += yOffset;

        // Redraw is requested even when neither offset changed.
        v.redraw = true;
    }

    public int getActiveColor() {
        return activeColor;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed before a bitmap exists or while disabled.
        if (pixelBitmap == null || disabled) {
            return false;
        }
        boolean handled = false;

        // The scale detector only ever sees events with two or more fingers down.
        if (event.getPointerCount() > 1)
            handled = scaleDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                gestureState = GESTURE_STATE_NONE;
                final float x = event.getX();
                final float y = event.getY();
                touchStartX = x;
                touchStartY = y;
                activePointerId = event.getPointerId(0);
                break;

            // "up" cases are necessary because the user may not lift ALL fingers at the same time
            case MotionEvent.ACTION_POINTER_UP:
                // Index of the finger that lifted, taken from the packed action bits.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    // pick another pointer, prefer 0
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                    // The drag start is not moved during a pinch, so a pinch does not set the drag
                    // anchor.
                    if (!scaleDetector.isInProgress()) {
                        touchStartX = event.getX(newPointerIndex);
                        touchStartY = event.getY(newPointerIndex);
                    }

                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;
        }

        // The gesture detector runs only for single-finger events with no pinch in progress, so
        // one event is never handled as both scroll and scale.
        if (!handled && event.getPointerCount() == 1 && !scaleDetector.isInProgress() && gestureState == GESTURE_STATE_NONE)
            handled = gestureDetector.onTouchEvent(event) || handled;

        return handled;
    }

    /**
     * Marks the cell as state 2, copies its true color into the fill bitmap and updates the
     * per-color and total counters; the listener, if set, must be a DrawFragment.
     */
    public static void fillPixel(PixelEditableView v, int x, int y) {
        v.filling = true;
        v.markCell((byte) 2, x, y);
        int color = v.pixelBitmap.getPixel(x, y);
        v.fillBitmap.setPixel(x, y, color);

        // A color absent from remainingCounts reads as 0, giving -1, so onColorFinished is only
        // called when a tracked count drops from 1 to 0.
        final int remaining = v.remainingCounts.get(color) - 1;
        if (remaining == 0 && v.pixelViewListener != null) {
            ((DrawFragment) v.pixelViewListener).onColorFinished(color);
        }
        v.remainingCounts.put(color, remaining);

        // On the fill that makes completedCount equal totalCount, the persisted complete_count is
        // incremented and a CompletionTask runs after 1 ms, then every 10 ms, holding the timer.
        if (++v.completedCount == v.totalCount) {
            Timer timer = new Timer();
            int count = v.getPreference().getInt("complete_count", 0);
            v.getPreference().edit().putInt("complete_count", count + 1).apply();
            timer.schedule(
                    new CompletionTask(v, timer),
                    1,
                    10);
        }
    }

    /**
     * Re-selecting the current color is a no-op.
     */
    public void setActiveColor(int color) {
        if (color != activeColor) {
            if (highlightActive) {
                int color2;
                for (int x = 0; x < pixelBitmap.getWidth(); x++) {
                    for (int y = 0; y < pixelBitmap.getHeight(); y++) {
                        // Only state-1 cells are repainted: dark gray if their true color is the
                        // new color, fully transparent otherwise, so filled cells keep their
                        // color.
                        if (getCell(x, y) == 1) {
                            if (pixelBitmap.getPixel(x, y) == color) {
                                color2=Color.parseColor ("#ff555555");
                                fillBitmap.setPixel(x, y, color2);
                            } else {
                                fillBitmap.setPixel(x, y, Color.parseColor ("#00000000"));
                            }
                        }
                    }
                }

                activeColor = color;
                redraw = true;
            } else {
                // With highlighting off, the fill bitmap is left unchanged and no redraw is
                // requested.
                activeColor = color;
            }
        }
    }

    private void setBitmapInternal(Bitmap bitmap) {
        this.pixelBitmap = bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The active color is reset before the base class loads the new bitmap.
        activeColor = Color.WHITE;
        super.setBitmap(bitmap);
    }

    @Override
    public void setCellState(byte[] data) {
        setCellStateInternal(data);
    }

    /**
     * Ignored unless cells are enabled and, when a bitmap is set, the data has exactly
     * width*height bytes, e.g. 2400 for 40x60.
     */
    private void setCellStateInternal(byte[] data) {
        if (!cellEnabled) {
            return;
        }

        if (pixelBitmap != null && pixelBitmap.getHeight() * pixelBitmap.getWidth() != data.length) {
            return;
        }

        super.setCellState(data);

        if (pixelBitmap != null) {
            for (int x = 0; x < pixelBitmap.getWidth(); x++) {
                for (int y = 0; y < pixelBitmap.getHeight(); y++) {
                    // State-3 cells show half-transparent red blended 30% with the reference
                    // pixel.
                    if (getCell(x, y) == 3) {
                        int color = Color.argb(128, 255, 0, 0);
                        color = colorutil.ColorBlend.blend(color, referenceBitmap.getPixel(x,y), 0.3f);
                        fillBitmap.setPixel(x, y, color);
                    } else if (getCell(x, y) == 2) {
                        // Copy the original pixel color
                        int color = pixelBitmap.getPixel(x, y);
                        fillBitmap.setPixel(x, y, color);
                        final int remaining = remainingCounts.get(color) - 1;
                        if (remaining == 0 && pixelViewListener != null) {
                            ((DrawFragment) pixelViewListener).onColorFinished(color);
                        }
                        remainingCounts.put(color, remaining);
                        if (++completedCount == totalCount) {
                            if (pixelViewListener != null) {
                                ((DrawFragment) pixelViewListener).onPictureFinished();
                            }
                        }
                    }
                }
            }
            redraw = true;
        }
    }

    public void setZoom(int zoom) {
        redraw = true;
    }

    /**
     * While true, onTouchEvent returns false for every event.
     */
    public void setDisable(boolean b) {
        disabled = b;
    }
}
