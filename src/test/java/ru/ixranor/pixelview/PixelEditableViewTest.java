/*
 * Drives PixelEditableView with simulated taps on a 3-by-2 picture and checks palette numbering,
 * cell states, the coloured count and the listener's reports. setUp builds a laid-out view for
 * each test, logs onClear and onColorSelected into calls, and sets the bitmap. The helpers tap a
 * cell through touch events and read its state from the row-major cell array.
 */
package ru.ixranor.pixelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.syvalio.pixel.coloring.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PixelEditableViewTest {

    private static final int RED = Color.rgb(200, 20, 20);
    private static final int BLUE = Color.rgb(20, 20, 200);

    private final List<String> calls = new ArrayList<>();
    private PixelEditableView view;
    private Bitmap bitmap;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PixelEditableView(activity, null);
        activity.setContentView(view);
        // Idling lets the view get its size before the bitmap arrives, which tap relies on to turn
        // cells into touch coordinates.
        shadowOf(Looper.getMainLooper()).idle();
        view.setPixelViewListener(new PixelListener() {
            @Override public void onClear() { calls.add("clear"); }
            // Any colour other than RED is logged as blue; the picture has only these two.
            @Override public void onColorSelected(int color) { calls.add(color == RED ? "red done" : "blue done"); }
            @Override public void onZoomIn() { }
            @Override public void onZoomOut() { }
            @Override public void onReset() { }
        });
        // red red blue / white blue white: four cells to colour
        bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, RED);
        bitmap.setPixel(1, 0, RED);
        bitmap.setPixel(2, 0, BLUE);
        bitmap.setPixel(1, 1, BLUE);
        view.setBitmap(bitmap);
    }

    private void tap(int col, int row) {
        PixelTaps.tap(view, col, row);
    }

    private byte cell(int col, int row) {
        // Cells are stored row by row, 3 to a row: cell (1, 1) is index 4.
        return view.getCellState()[row * 3 + col];
    }

    @Test
    public void aPixelViewLaidOutBeforeItsBitmapTakesItsCellSizeFromTheBounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PixelView plain = new PixelView(activity, null);
        activity.setContentView(plain);
        shadowOf(Looper.getMainLooper()).idle();
        plain.setBitmap(bitmap);
        // The cell size fits 3 columns and 2 rows into the bounds. For example, a 300 by 500 view
        // gives min(250, 100) = 100.
        assertEquals(Math.min(plain.getHeight() / 2, plain.getWidth() / 3), plain.cellSize);
    }

    @Test
    public void paletteNumbersStartAtOneAndWhiteIsNoCell() {
        // Colours are numbered from 1 in the order they are first met, scanning row by row. White
        // gets no number, so its cell (0, 1) has state 0 and only the four red and blue cells
        // count.
        assertEquals(1, view.getPalette().get(RED));
        assertEquals(2, view.getPalette().get(BLUE));
        assertEquals(2, view.getPalette().size());
        assertEquals(4, view.getPixelCount());
        assertEquals(0, cell(0, 1));
    }

    @Test
    public void tapWithTheActiveColourColoursTheCell() {
        view.setActiveColor(RED);
        tap(0, 0);
        assertEquals(PixelView.STATE_SELECTED, cell(0, 0));
        assertEquals(1, view.getColoredPixelCount());
        // The colour lands in the work bitmap at the tapped cell.
        assertEquals(RED, view.getWorkBitmap().getPixel(0, 0));
    }

    @Test
    public void tapWithAnotherColourMarksTheCellAndASecondTapUnmarksIt() {
        view.setActiveColor(BLUE);
        tap(0, 0);
        // The cell is red but blue is active, so it is only marked and does not count as coloured.
        assertEquals(PixelView.STATE_MARKED, cell(0, 0));
        tap(0, 0);
        assertEquals(PixelView.STATE_COLORED, cell(0, 0));
        assertEquals(0, view.getColoredPixelCount());
    }

    @Test
    public void lastCellOfAColourAndOfThePictureAreReported() {
        view.setActiveColor(RED);
        tap(0, 0);
        // One red cell of two leaves red unfinished, so nothing is reported; the second one
        // reports "red done".
        assertTrue(calls.isEmpty());
        tap(1, 0);
        assertEquals(Arrays.asList("red done"), calls);
        view.setActiveColor(BLUE);
        tap(2, 0);
        tap(1, 1);
        // The clear report for the finished picture may come after the tap returns, so the test
        // waits for it before checking the order.
        TestSupport.waitFor(() -> calls.contains("clear"));
        assertEquals(Arrays.asList("red done", "blue done", "clear"), calls);
    }

    @Test
    public void setCellStateRestoresSavedCellsOncePerBitmap() {
        // A 3-entry array goes in first for a 6-cell bitmap; the test expects the coloured count
        // to come only from the full array that follows.
        view.setCellState(new byte[] {1, 1, 1});
        byte[] saved = {PixelView.STATE_SELECTED, PixelView.STATE_SELECTED, 1, 0, 1, 0};
        // Both red cells come back selected, which finishes red, so "red done" is reported without
        // a tap.
        view.setCellState(saved);
        assertEquals(2, view.getColoredPixelCount());
        assertEquals(Arrays.asList("red done"), calls);

        // A second restore for the same bitmap is ignored: the count stays 2 even though this
        // array gives value 2 to all four cells.
        view.setCellState(new byte[] {2, 2, 2, 0, 2, 0});
        assertEquals(2, view.getColoredPixelCount());

        // Setting the bitmap again allows one more restore, so the same array now colours all four
        // cells and finishes the picture, ending with "clear".
        view.setBitmap(bitmap);
        view.setCellState(new byte[] {2, 2, 2, 0, 2, 0});
        assertEquals(4, view.getColoredPixelCount());
        assertEquals("clear", calls.get(calls.size() - 1));
    }
}
