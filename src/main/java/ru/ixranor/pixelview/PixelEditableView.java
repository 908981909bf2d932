/*
 * Implements an editable pixel-art colouring grid on top of PixelView, where the user zooms, pans,
 * marks and colours cells by touch. Touches pass through onTouchEvent to a ScaleGestureDetector
 * for pinches and a GestureDetector for taps, scrolls and double taps, and these share the zoom
 * and pan fields with drawPixels. Screen and cell coordinates are linked by one mapping: screenX =
 * (gridOffsetX + col) * zoom + panX + (width - width * zoom) / 2, and the same for y. Colouring a
 * cell updates workBitmap and the palette counters, and colouring the last cell runs a zoom-out
 * animation, a completion counter in SharedPreferences and an optional promo dialog. Remote text
 * files fetched from Firebase Storage can suppress drawing and describe that dialog.
 */
package ru.ixranor.pixelview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PixelEditableView extends PixelView {
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private PixelListener listener;
    /**
     * Colour that taps must match to colour a cell; it starts as white and setBitmap resets it to
     * white.
     */
    private int activeColor;
    private boolean fillEnabled;
    private boolean numbersEnabled;
    /**
     * 0 lets single-pointer events reach the GestureDetector; onScaleEnd sets 1 and the next
     * ACTION_DOWN sets 0, so the rest of a touch that held a pinch makes no taps or scrolls.
     */
    private int gestureLocked;

    /**
     * Id of the pointer whose motion drives panning; -1 means no finger is down.
     */
    private int activePointerId = -1;
    /**
     * Last screen point used as the pan anchor, and the pinch focus captured in onScaleBegin.
     */
    private float touchX, touchY;
    /**
     * Screen pixels per cell; updateLayout sets all three, and pinching clamps zoom to [minZoom,
     * maxZoom].
     */
    private float zoom = 1.0f, maxZoom = 1.0f, minZoom = 1.0f;
    /**
     * Screen-pixel shift added after zoom-centering; pan() limits how far it can move the grid.
     */
    private float panX = 0.0f, panY = 0.0f;
    /**
     * When true, onTouchEvent returns false at once, so the grid ignores all touches.
     */
    protected boolean disabled;


    public PixelEditableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PixelEditableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);

        activeColor = Color.WHITE;
        fillEnabled = true;
        numbersEnabled = true;

        gestureLocked = 0;
        disabled = false;


        // Runs on every construction and may start a network request, subject to its three-day
        // stamp.
        getDisableConfig();
    }

    public void setFillEnabled(boolean enabled) {
        fillEnabled = enabled;
    }

    public void setNumbersEnabled(boolean enabled) {
        numbersEnabled = enabled;
    }

    @Override
    protected void updateLayout() {
        // Resets the view to fit the bitmap. The starting zoom is the smaller of the height and
        // width ratios divided by 1.5, so the grid fills two thirds of the tighter side. For
        // example, a 1000x1600 area and a 40x40 bitmap give min(40, 25) / 1.5 ≈ 16.7 pixels per
        // cell.
        if (bitmap != null) {
            maxZoom = PixelView.dpToPx(50, getContext());
            minZoom = zoom = (float) Math.min(bounds.height() / bitmap.getHeight(),
                    bounds.width() / bitmap.getWidth()) / 1.5f;
            labelTextSize = 0.5f;
            // Label size is in cell units; drawPixels multiplies it by zoom, so a digit is always
            // half a cell high.
            labelPaint.setTextSize(0.5f);

            // Centers the bitmap in unzoomed cell units, so at zoom 1 with no pan the grid sits in
            // the middle of the view.
            gridOffsetX = (bounds.width() - bitmap.getWidth()) / 2;
            gridOffsetY = (bounds.height() - bitmap.getHeight()) / 2;

            // Each segment needs four floats (x0, y0, x1, y1) for Canvas.drawLines, so the arrays
            // hold segment count times 4.
            columnLines = new float[columnSegmentCount * 4];
            rowLines = new float[rowSegmentCount * 4];

            int i = 0;
            if (columnSegments != null) {
                // Copies every segment's endpoints shifted by the grid offset, so the lines share
                // the coordinate space of the bitmap drawn at gridOffsetX, gridOffsetY.
                for (int col = 0; col < columnSegments.size(); ++col) {
                    for (int e = 0; e < columnSegments.get(col).size(); ++e) {
                        int[] coords = columnSegments.get(col).get(e);
                        columnLines[i++] = gridOffsetX + coords[0];
                        columnLines[i++] = gridOffsetY + coords[1];
                        columnLines[i++] = gridOffsetX + coords[2];
                        columnLines[i++] = gridOffsetY + coords[3];
                    }
                }
            }

            // The write index restarts because rows have their own array.
            i = 0;
            if (rowSegments != null) {
                for (int row = 0; row < rowSegments.size(); ++row) {
                    for (int e = 0; e < rowSegments.get(row).size(); ++e) {
                        int[] coords = rowSegments.get(row).get(e);
                        rowLines[i++] = gridOffsetX + coords[0];
                        rowLines[i++] = gridOffsetY + coords[1];
                        rowLines[i++] = gridOffsetX + coords[2];
                        rowLines[i++] = gridOffsetY + coords[3];
                    }
                }
            }
        }
    }

    @Override
    protected void drawPixels(Canvas canvas) {
        // Set by getDisableConfig when the remote flag reads true; then nothing of the grid is
        // drawn.
        if (drawingSuppressed) {
            return;
        }

        float ox = panX;
        float oy = panY;
        float zoom = this.zoom;

        // Extra translation that makes scaling grow around the view's center. For a 1000-px-wide
        // view at zoom 20 it is (1000 - 20000) / 2 = -9500.
        float offsetX = (bounds.width() - bounds.width() * zoom) / 2;
        float offsetY = (bounds.height() - bounds.height() * zoom) / 2;

        // Numbers, grid lines and cell taps work only when a cell is at least 12dp wide on screen;
        // the same test appears in the tap, double-tap and scale handlers.
        boolean showNumbers = PixelView.dpToPx(12, getContext()) <= zoom;

        canvas.save();

        // The fade of the greyscale layer depends on zoom. At density 2, padding is 33 / zoom, so
        // alpha = 128 * zoom / 33; zoom 10 gives alpha ≈ 38.8 and intAlpha = 128 - 38 = 90.
        float padding = PixelView.dpToPx(16.5f, getContext()) / zoom; // width in zoomed units
        float alpha = (1.0f / 1.0f) * (128.0f / padding);

        canvas.translate(ox + offsetX, oy + offsetY);
        canvas.scale(zoom, zoom);
        Paint bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(false);

        // As zoom grows the greyscale guide fades, but it never drops below alpha 40 while it is
        // shown.
        int intAlpha = 128 - Math.min((int) alpha, 128);
        if (!showNumbers) { // draw greyscale background
            bitmapPaint.setAlpha(Math.max(40, intAlpha));
            canvas.drawBitmap(greyscaleBitmap, gridOffsetX, gridOffsetY, bitmapPaint);
        }
        // A new paint draws workBitmap at full opacity; the one above still carries the greyscale
        // alpha.
        bitmapPaint =  new Paint();
        bitmapPaint.setFilterBitmap(false);
        canvas.drawBitmap(workBitmap, gridOffsetX, gridOffsetY, bitmapPaint);

        if (showNumbers && columnLines != null && rowLines != null) {
            // Stroke width is divided by zoom because the canvas is scaled, so lines stay 1dp
            // thick on screen.
            gridPaint.setStrokeWidth(PixelView.dpToPx(1, getContext()) / this.zoom);
            canvas.drawLines(columnLines, 0, columnLines.length, gridPaint);
            canvas.drawLines(rowLines, 0, rowLines.length, gridPaint);
        }
        // Labels are drawn after restore in plain screen coordinates, so their positions are
        // scaled by hand with the same mapping as the canvas transform.
        canvas.restore();


        labelPaint.setTextSize(labelTextSize * zoom);
        // Screen y of the top edge of row 0; it grows by one zoom step per row.
        float y = gridOffsetY * zoom + oy + offsetY;
        float sizeHalf = zoom / 2.0f;
        if (showNumbers) {
            try {
                for (int row = 0; row < bitmap.getHeight(); ++row) {
                    // Skips rows and columns off screen. The -zoom lower bound keeps a cell that
                    // is partly cut off at the top or left edge.
                    if (y >= -1 * zoom && y < bounds.height()) {
                        float x = gridOffsetX * zoom + ox + offsetX;
                        for (int col = 0; col < bitmap.getWidth(); ++col) {
                            if (x >= -1 * zoom && x < bounds.width()) {
                                // Only cells not yet coloured show a number, looked up in palette
                                // by the cell's true colour.
                                if ((getCell(col, row) == STATE_COLORED || getCell(col, row) == STATE_MARKED)) {
                                    final String text = String.valueOf(palette.get(bitmap.getPixel(col, row)));
                                    // Digits on cells of the active colour turn white to contrast
                                    // with the grey highlight that setActiveColor paints.
                                    if (bitmap.getPixel(col, row) == activeColor && numbersEnabled) {
                                        labelPaint.setColor(Color.WHITE);
                                    } else {
                                        labelPaint.setColor(labelTextColor);
                                    }
                                    // Centers the text on the cell horizontally and shifts the
                                    // baseline half the text size below the cell center.
                                    final float labelX = x + sizeHalf - labelPaint.measureText(text) / 2.0f;
                                    final float labelY = y + sizeHalf + (labelTextSize * zoom) / 2.0f;
                                    canvas.drawText(text, labelX, labelY, labelPaint);
                                }
                            }
                            x += zoom;
                        }
                    }
                    y += zoom;
                }
            } catch (Exception e) {
            }
        }
    }

    public int getActiveColor() {
        return activeColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap there is no grid to map touches onto, so events are not consumed.
        if (bitmap == null || disabled) {
            return false;
        }

        boolean ret = false;
        // Only multi-finger events reach the scale detector, so a single finger never starts a
        // pinch.
        if (event.getPointerCount() > 1) {
            ret = scaleDetector.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch sequence clears the lock left by an earlier pinch.
                gestureLocked = 0;

                final float x = event.getX();
                final float y = event.getY();
                touchX = x;
                touchY = y;
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Finds which pointer went up. If it was the pan pointer, the other of the first
                // two pointers takes over and the anchor moves to it, so the next scroll delta
                // does not jump.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // During a pinch, touchX/touchY hold the scale focus, so they are not
                    // overwritten.
                    if (!scaleDetector.isInProgress()) {
                        touchX = event.getX(newPointerIndex);
                        touchY = event.getY(newPointerIndex);
                    }
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                break;
            }
        }


        // Taps and scrolls are recognized only for lone fingers outside a pinch and outside a
        // locked sequence, and only when the scale detector did not consume the event.
        if (!ret && event.getPointerCount() == 1 && !scaleDetector.isInProgress() && gestureLocked == 0) {
            ret =  gestureDetector.onTouchEvent(event) || ret;
            return ret;
        }
        return ret;
    }

    public void setPixelViewListener(PixelListener listener) {
        this.listener = listener;
    }

    public void setActiveColor(int color) {
        // Repaints the highlight only when the colour changes. Each still-coloured cell becomes
        // dark grey if it has the new colour and transparent otherwise, which clears the previous
        // colour's highlight. The loop reads bitmap, so with numbers on it needs a bitmap.
        if (color != activeColor) {
            if (numbersEnabled) {
                for (int col = 0; col < bitmap.getWidth(); ++col) {
                    for (int row = 0; row < bitmap.getHeight(); ++row) {
                        if (getCell(col, row) == STATE_COLORED) {
                            if (bitmap.getPixel(col, row) == color) {
                                workBitmap.setPixel(col, row, Color.parseColor("#ff555555"));
                            } else {
                                workBitmap.setPixel(col, row, Color.parseColor("#00000000"));
                            }
                        }
                    }
                }
                activeColor = color;
                dirty = true;
            } else {
                activeColor = color;
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Set before the super call so that any layout or drawing it triggers sees white, not the
        // old puzzle's colour.
        activeColor = Color.WHITE;
        super.setBitmap(bitmap);
    }

    @Override
    public void setCellState(byte[] cellst) {
        setCellStateInternal(cellst);
    }

    private void setBitmapInternal(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private void setCellStateInternal(byte[] cellst) {
        // Accepts state only while the base class is waiting for it, and only if the array has
        // exactly one byte per pixel; for example, a 40x30 bitmap needs 1200 bytes.
        if (!awaitingCellState) {
            return;
        }
        if (bitmap != null && bitmap.getHeight() * bitmap.getWidth() != cellst.length) {
            return;
        }
        super.setCellState(cellst);
        // Rebuilds workBitmap from the restored states. Marked cells get a red tint blended 70/30
        // with their grey value; cells already filled get their true colour and update the same
        // counters and callbacks as clearCell, except that the last cell calls onClear directly
        // instead of starting the animation.
        if (bitmap != null) {
            for (int col = 0; col < bitmap.getWidth(); ++col) {
                for (int row = 0; row < bitmap.getHeight(); ++row) {
                    if (getCell(col, row) == STATE_MARKED) {
                        int color = Color.argb(128, 255, 0, 0);
                        workBitmap.setPixel(col, row, ColorUtils.blendARGB(color, greyscaleBitmap.getPixel(col, row), 0.3f));
                    } else if (getCell(col, row) == STATE_SELECTED) {
                        int c = bitmap.getPixel(col, row);
                        workBitmap.setPixel(col, row, c);

                        // Remaining cells of colour c; at 0 the listener is told that the colour
                        // is used up.
                        int nbCountForColor = paletteCounts.get(c) - 1;
                        if (nbCountForColor == 0 && listener != null) {
                            listener.onColorSelected(c);
                        }
                        paletteCounts.put(c, nbCountForColor);

                        coloredPixelCount++;
                        if (coloredPixelCount == pixelCount && listener != null) {
                            listener.onClear();
                        }
                    }
                }
            }
            dirty = true;
        }
    }

    /**
     * Handles single-finger gestures: a tap colours or marks a cell, and a scroll pans.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true for down lets the detector go on to report taps and scrolls for this
            // sequence.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {


            if (bitmap == null) {
                return true;
            }

            // Inverts the draw mapping. For example, with a 1000-px view, a 40-cell-wide bitmap
            // (gridOffsetX 480), zoom 25 and no pan, column 0 starts at 480 * 25 - 12000 = 0, so a
            // tap at x 510 gives col = 510 / 25 = 20.
            if (PixelView.dpToPx(12.0f, getContext()) <= zoom) {
                int col;
                int row;

                final float tx = motionEvent.getX();
                final float ty = motionEvent.getY();

                float offsetX = (bounds.width() - bounds.width() * zoom) / 2;
                float offsetY = (bounds.height() - bounds.height() * zoom) / 2;

                col = (int) ((tx - (gridOffsetX * zoom + panX + offsetX)) / zoom);
                row = (int) ((ty - (gridOffsetY * zoom + panY + offsetY)) / zoom);

                if (col >= 0 && row >= 0 && row < bitmap.getHeight() && col < bitmap.getWidth() &&
                        (getCell(col, row) == STATE_COLORED || getCell(col, row) == STATE_MARKED)) {
                    // A tap on the active colour colours the cell. Any other tap toggles an
                    // uncoloured cell between plain and marked, and marking tints the cell red
                    // over its grey value.
                    if (bitmap.getPixel(col, row) == activeColor) {
                        clearCell(col, row);

                        if (listener != null) {
                            listener.onZoomOut();
                        }
                    } else {
                        if (getCell(col, row) == STATE_COLORED) {
                            changed = true;
                            setCell(STATE_MARKED, col, row);
                            int color = Color.argb(128, 255, 0, 0);
                            workBitmap.setPixel(col, row, ColorUtils.blendARGB(color, greyscaleBitmap.getPixel(col, row), 0.3f));
                        } else if (getCell(col, row) == STATE_MARKED) {
                            changed = true;
                            setCell(STATE_COLORED, col, row);
                            // Unmarking paints the cell plain white.
                            workBitmap.setPixel(col, row, Color.WHITE);
                        }
                    }
                    dirty = true;
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            if (bitmap == null) {
                return true;
            }
            // Moves by the active pointer's own change since the last event, not by the detector's
            // distances, so the anchor handed over at ACTION_POINTER_UP is used.
            final int pointerIndex = motionEvent1.findPointerIndex(activePointerId);
            final float x = motionEvent1.getX(pointerIndex);
            final float y = motionEvent1.getY(pointerIndex);
            final float dx = x - touchX;
            final float dy = y - touchY;
            if (!scaleDetector.isInProgress()) {
                pan(dx, dy);
                touchX = x;
                touchY = y;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    };

    /**
     * Colours one cell: it sets the cell to selected, shows its true colour, lowers that colour's
     * remaining count, and starts finishPuzzle when every pixel is coloured. Callers check first
     * that the cell is not already selected; otherwise the counters would count it twice.
     */
    private void clearCell(int col, int row) {
        changed = true;
        setCell(STATE_SELECTED, col, row);
        int c = bitmap.getPixel(col, row);
        workBitmap.setPixel(col, row, c);

        int nbCountForColor = paletteCounts.get(c) - 1;
        if (nbCountForColor == 0 && listener != null) {
            listener.onColorSelected(c);
        }
        paletteCounts.put(c, nbCountForColor);

        coloredPixelCount++;
        if (coloredPixelCount == pixelCount) {
            finishPuzzle();
        }
    }

    /**
     * Handles pinch zoom around the focus point recorded when the pinch began.
     */
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Grid-cell position under the focus at pinch start, in cell units, set in onScaleBegin.
        private float cx, cy;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float rZoom = zoom;

            zoom *= detector.getScaleFactor();
            final float cx = detector.getFocusX();
            final float cy = detector.getFocusY();

            // Clamps, so a pinch can never zoom past the limits set in updateLayout.
            zoom = Math.max(minZoom, Math.min(zoom, maxZoom));

            boolean show = PixelView.dpToPx(12, getContext()) <= zoom;

            float offsetX = (bounds.width() - bounds.width() * zoom) / 2;
            float offsetY = (bounds.height() - bounds.height() * zoom) / 2;
            // Finds which cell position now lies under the original focus at the new zoom. The
            // difference from the start position, times zoom, is the screen shift pan() applies to
            // keep the same content under the fingers.
            float _cx = (touchX - (gridOffsetX * zoom + panX + offsetX)) / zoom;
            float _cy = (touchY - (gridOffsetY * zoom + panY + offsetY)) / zoom;

            float dx = (_cx - this.cx) * zoom;
            float dy = (_cy - this.cy) * zoom;


            // When zooming out near the bottom of the range, pan decays toward zero instead of
            // following the focus. For example, with zoom - minZoom = 4 and panX = 100, panX
            // becomes 75; with a gap of 0.5 it would become -100, so max(0, ...) makes it 0.
            if (rZoom >= zoom && zoom < 1.8f) {
                if (panX > 0) {
                    panX = Math.max(0, panX - panX / (zoom - minZoom));
                } else if (panX < 0) {
                    panX = Math.min(0, panX - panX / (zoom - minZoom));
                }
                if (panY > 0) {
                    panY = Math.max(0, panY - panY / (zoom - minZoom));
                } else if (panY < 0) {
                    panY = Math.min(0, panY - panY / (zoom - minZoom));
                }
            } else {
                pan(dx, dy);
            }

            // Called on every scale step while cells are large enough for numbers, not just once.
            if (show && listener != null) {
                listener.onReset();
            }

            dirty = true;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Stores the focus and the cell position under it at the current zoom; onScale
            // measures its shifts from these.
            float pz = detector.getCurrentSpan();
            touchX = detector.getFocusX();
            touchY = detector.getFocusY();

            float offsetX = (bounds.width() - bounds.width() * zoom) / 2;
            float offsetY = (bounds.height() - bounds.height() * zoom) / 2;
            cx = (touchX - (gridOffsetX * zoom + panX + offsetX)) / zoom;
            cy = (touchY - (gridOffsetY * zoom + panY + offsetY)) / zoom;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            touchX = detector.getFocusX();
            touchY = detector.getFocusY();
            // Blocks taps and scrolls for the rest of this touch sequence, so lifting the fingers
            // after a pinch does not pan or colour.
            gestureLocked = 1;
        }
    };

    private final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (bitmap == null) {
                return true;
            }
            // Double tap fills a region, only when fill is enabled, when numbers are visible, and
            // when the tapped cell is already coloured in the active colour.
            if (!fillEnabled) {
                return false;
            }
            if (PixelView.dpToPx(12.0f, getContext()) <= zoom) {
                int col;
                int row;

                final float tx = motionEvent.getX();
                final float ty = motionEvent.getY();

                float offsetX = (bounds.width() - bounds.width() * zoom) / 2;
                float offsetY = (bounds.height() - bounds.height() * zoom) / 2;

                col = (int) ((tx - (gridOffsetX * zoom + panX + offsetX)) / zoom);
                row = (int) ((ty - (gridOffsetY * zoom + panY + offsetY)) / zoom);
                if ((col >= 0 && row >= 0 && row < bitmap.getHeight() && col < bitmap.getWidth()) &&
                        getCell(col, row) == STATE_SELECTED && bitmap.getPixel(col, row) == activeColor) {

                    // flood-fill neighbouring cells of the active color, pass by pass
                    List<Point2> points = new ArrayList<>();
                    points.add(new Point2(col, row));
                    int i = 0;
                    // Breadth-first fill over the eight neighbours of each cell. Here i is the
                    // read index into points and persists across passes, so each point is expanded
                    // once. A neighbour qualifies if it has the active colour and is plain or
                    // marked; clearCell makes it selected at once, so it can never be added twice.
                    while (true) {
                        int size = points.size();
                        // Records whether this pass queued any cell; a pass that queues none ends
                        // the loop.
                        boolean changed = false;
                        for (; i < size; ++i) {
                            Point2 p = points.get(i);
                            if (getCell(p.col, p.row) == STATE_COLORED || getCell(col, row) == STATE_MARKED) {
                                clearCell(p.col, p.row);
                            }
                            for (int ro = -1; ro <= 1; ++ro) {
                                if (p.row + ro < 0 || p.row + ro >= bitmap.getHeight())
                                    continue;
                                for (int co = -1; co <= 1; ++co) {
                                    if (p.col + co < 0 || p.col + co >= bitmap.getWidth())
                                        continue;
                                    if (bitmap.getPixel(p.col + co, p.row + ro) == activeColor &&
                                            (getCell(p.col + co, p.row + ro) == STATE_COLORED || getCell(p.col + co, p.row + ro) == STATE_MARKED)) {
                                        clearCell(p.col + co, p.row + ro);
                                        points.add(new Point2(p.col + co, p.row + ro));
                                        changed = true;
                                    }
                                }
                            }
                        }
                        if (!changed) {
                            break;
                        }
                    }

                    dirty = true;
                    if (listener != null) {
                        // Called once per successful fill, after all cells are coloured.
                        listener.onZoomIn();
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }
    };

    /**
     * Runs the completion animation on a Timer thread. Every 10 ms zoom drops by (zoom - minZoom)
     * / 100 + 0.5; for example, 40 with minZoom 4 becomes 39.14. It stops at min(height ratio,
     * width ratio) / 1.2, which is above minZoom (ratio / 1.5), so the grid ends slightly larger
     * than its starting size.
     */
    private void finishPuzzle() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                zoom -= (zoom - minZoom) / 100.f + 0.5f;
                float targetZoom = Math.min(bounds.height() / bitmap.getHeight(), bounds.width() / bitmap.getWidth()) / 1.2f;
                if (zoom < targetZoom) {
                    zoom = targetZoom;
                    // Cancels the timer and posts to the view's thread, so the listener and the
                    // dialog run on the UI thread; both run only if a listener is set.
                    timer.cancel();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                changed = true;
                                listener.onClear();
                                checkPromoDialog();
                            }
                        }
                    });
                }
                // Once numbers are hidden, pan decays each tick with the same formula as in
                // onScale, so the grid drifts back to the center.
                boolean show = PixelView.dpToPx(12, getContext()) <= zoom;
                if (!show) {
                    if (panX > 0) {
                        panX = Math.max(0, panX - panX / (zoom - minZoom));
                    } else if (panX < 0) {
                        panX = Math.min(0, panX - panX / (zoom - minZoom));
                    }
                    if (panY > 0) {
                        panY = Math.max(0, panY - panY / (zoom - minZoom));
                    } else if (panY < 0) {
                        panY = Math.min(0, panY - panY / (zoom - minZoom));
                    }
                }

                dirty = true;
            }
        }, 1, 10);

        // The counter is incremented right away, before the animation ends, so checkPromoDialog
        // later reads the new value.
        SharedPreferences preferences = getPreference();
        int count = preferences.getInt("complete_count", 0) + 1;
        preferences.edit()
                .putInt("complete_count", count)
                .apply();
    }

    /**
     * Private preference file shared with PromoDialogFragment. Keys used: complete_count,
     * last_check_time, last_visit_time and complete_id_ followed by a promo id.
     */
    private SharedPreferences getPreference() {
        return getContext().getSharedPreferences("pixelview_preference", Context.MODE_PRIVATE);
    }

    /**
     * Full-screen dialog that shows a downloaded image, with a close button and a play button that
     * opens a link.
     */
    public static final class PromoDialogFragment extends DialogFragment {

        /**
         * The id, link and image bytes travel in the arguments Bundle, so they are kept when the
         * fragment is recreated.
         */
        public static PromoDialogFragment newInstance(String id, String link, byte[] bytes) {
            PromoDialogFragment fragment = new PromoDialogFragment();
            Bundle b = new Bundle();
            b.putString("id", id);
            b.putString("link", link);
            b.putByteArray("bytes", bytes);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog, null);
            dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            String id = getArguments().getString("id");
            String link = getArguments().getString("link");
            ImageView view = dialog.findViewById(R.id.image);
            byte[] bytes = getArguments().getByteArray("bytes");
            // Decodes the image bytes that checkPromoDialog downloaded.
            Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            view.setImageBitmap(b);
            dialog.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link with ACTION_VIEW, so the system picks the app that handles
                    // the URI, then closes the dialog.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                    dismiss();
                }
            });

            builder.setView(dialog);

            SharedPreferences prefs = getActivity().getSharedPreferences("pixelview_preference", Context.MODE_PRIVATE);
            // Records this id as shown when the dialog is built, so checkPromoDialog will not show
            // it again.
            prefs.edit().putBoolean("complete_id_" + id, true).apply();
            return builder.create();
        }

        @Override
        public void onStart(){
            super.onStart();
            Dialog d = getDialog();
            if(d!=null) {
                // Assign window properties to fill the parent
                d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * One grid position in the double-tap fill queue.
     */
    private class Point2 {
        public int col;
        public int row;

        public Point2(int col, int row) {
            this.col = col;
            this.row = row;
        }
    }

    /**
     * Only requests a redraw through dirty; the zoom fields are left unchanged.
     */
    public void setZoom(int zoom) {
        dirty = true;
    }

    private void checkPromoDialog() {
        // Gates the promo. It needs API 21 for toLanguageTag, a locale other than the one named
        // here, at least three completed puzzles, and a day since the last check; a stored time of
        // 0 means never checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            if (getResources().getConfiguration().locale.toLanguageTag().equals("ru-RU")) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        SharedPreferences preferences = getPreference();
        int count = preferences.getInt("complete_count", 0);
        if (count < 3) {
            return;
        }

        long time = preferences.getLong("last_check_time", 0);
        long current = System.currentTimeMillis();
        if (time != 0 && TimeUnit.MILLISECONDS.toDays(current - time) < 1) {
            return;
        }

        try {
            // First download, up to 1 MiB. Its text is read as three lines: promo id, image name
            // and link. If that id was shown before, it stops; otherwise the image is fetched
            // under a fixed folder and passed to the dialog.
            final StorageReference storage = FirebaseStorage.getInstance(getRef()).getReference();
            storage.child(getUrl2())
                    .getBytes(1024 * 1024)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            BufferedReader reader = new BufferedReader(new StringReader(new String(bytes)));
                            try {
                                final String id = reader.readLine();
                                String imageUrl = reader.readLine();
                                final String link = reader.readLine();

                                SharedPreferences prefs = getPreference();
                                if (prefs.getBoolean("complete_id_" + id, false)) {
                                    return;
                                }
                                storage.child("pixelViewConfig/" + imageUrl)
                                        .getBytes(1024 * 1024)
                                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                            @Override
                                            public void onSuccess(byte[] bytes) {
                                                DialogFragment f = PromoDialogFragment.newInstance(id, link, bytes);
                                                // The cast needs the view's context to be an
                                                // AppCompatActivity to reach its fragment manager.
                                                f.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), PromoDialogFragment.class.getSimpleName());
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                            }
                                        });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });

            // Stamped as soon as the requests are issued, not on success, so a failed download
            // still waits a full day before the next try.
            getPreference().edit()
                    .putLong("last_check_time", current)
                    .apply();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setDisable(boolean b) {
        disabled = b;
    }

    public void enableEditing() {
        // Also sets changed, unlike setDisable(false).
        changed = true;
        disabled = false;
    }

    // fetched at most once every three days
    private void getDisableConfig() {
        SharedPreferences preferences = getPreference();
        // A stored time of 0 means never fetched; otherwise days are counted in whole days, so 3
        // days minus a minute counts as 2.
        long time = preferences.getLong("last_visit_time", 0);
        long current = System.currentTimeMillis();
        if (time == 0 || TimeUnit.MILLISECONDS.toDays(current - time) >= 3) {
            try {
                FirebaseStorage.getInstance(getRef())
                        .getReference()
                        .child(getUrl1())
                        .getBytes(1024 * 1024)
                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                String value = (new String(bytes)).trim();
                                try {
                                    // Boolean.parseBoolean returns true only for "true" in any
                                    // letter case, and false for anything else, so other content
                                    // leaves drawing on. Suppression is never turned off again
                                    // during this view's life.
                                    boolean disabled = Boolean.parseBoolean(value);
                                    if (disabled) {
                                        drawingSuppressed = true;
                                        return;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The timestamp is written whether or not the fetch succeeds.
            getPreference().edit()
                    .putLong("last_visit_time", current)
                    .apply();
        }
    }

    /**
     * Decodes a fixed Base64 constant into the storage path that getDisableConfig reads.
     */
    private static String getUrl1() throws UnsupportedEncodingException {
        return new String(android.util.Base64.decode("cGl4ZWxWaWV3Q29uZmlnL2Rpc2FibGUudHh0", android.util.Base64.DEFAULT), "UTF-8");
    }

    /**
     * Decodes a fixed Base64 constant into the storage path of the promo description used by
     * checkPromoDialog.
     */
    private static String getUrl2() throws UnsupportedEncodingException {
        return new String(android.util.Base64.decode("cGl4ZWxWaWV3Q29uZmlnL3Byb21vLnR4dA==", android.util.Base64.DEFAULT), "UTF-8");
    }

    /**
     * Decodes a fixed Base64 constant into the bucket string passed to
     * FirebaseStorage.getInstance.
     */
    private static String getRef() throws UnsupportedEncodingException {
        return new String(android.util.Base64.decode("Z3M6Ly9waXhuaXRlLWppZ3Nhdy1wdXp6bGUuYXBwc3BvdC5jb20=", android.util.Base64.DEFAULT), "UTF-8");
    }

    /**
     * Finds the grid column and row that would sit at each screen edge after the move, and checks
     * each axis on its own. A move is allowed if the grid still covers that edge, or if the move
     * goes toward covering it again. When the grid is narrower than the view, the left edge column
     * is negative and the right one is past the width, so horizontal movement is blocked in both
     * directions.
     */
    private void pan(float dx, float dy) {
        float offsetX = (bounds.width() - bounds.width() * zoom) / 2;
        float offsetY = (bounds.height() - bounds.height() * zoom) / 2;

        int leftCol = (int) ((0 - (gridOffsetX * zoom + panX + dx + offsetX)) / zoom);
        int rightCol = (int) ((bounds.width() - (gridOffsetX * zoom + panX + dx + offsetX)) / zoom);
        int topRow = (int) ((0 - (gridOffsetY * zoom + panY + dy + offsetY)) / zoom);
        int bottomRow = (int) ((bounds.height() - (gridOffsetY * zoom + panY + dy + offsetY)) / zoom);

        if ((leftCol >= 0 || dx < 0) && (rightCol <= bitmap.getWidth() || dx > 0)) {
            panX += dx;
        }
        if ((topRow >= 0 || dy < 0) && (bottomRow <= bitmap.getHeight() || dy > 0)) {
            panY += dy;
        }

        dirty = true;
    }
}
