/*
 * Runs `DrawActivity` on picture 1, the heart, after `preparePicture` has imported the samples and
 * written its thumbnail. `open` starts the activity with the row's id as the `drawId` extra. It
 * then waits until the palette has bound its first item, because later steps click palette holders
 * and read the pixel view. The tests cover colouring, the completion dialog and its coin rewards,
 * saving on pause and restoring on the next open, and the full-size download. Coins are read from
 * the shared preferences, with `SettingsFragment.defaultCoins` as the value when the key is unset.
 */
package com.syvalio.pixel.coloring.ui;

import static com.syvalio.pixel.coloring.TestSupport.onWorker;
import static com.syvalio.pixel.coloring.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.AppDatabase;
import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.TestSupport;
import com.syvalio.pixel.coloring.model.Drawing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import ru.ixranor.pixelview.PixelEditableView;
import ru.ixranor.pixelview.PixelTaps;

@RunWith(RobolectricTestRunner.class)
public class DrawActivityTest {

    private Drawing heart;
    private ActivityController<DrawActivity> controller;
    private DrawActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        heart = TestSupport.preparePicture(1);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Each call builds a new activity and replaces `controller` and `activity`. A second `open` in
     * a test then works on the new screen.
     */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class).putExtra("drawId", heart.getId());
        controller = Robolectric.buildActivity(DrawActivity.class, intent).setup();
        activity = controller.get();
        // `findViewHolderForAdapterPosition` returns null until the row is laid out, and
        // `pickColour` would then throw on `itemView`.
        waitFor(() -> palette().getAdapter().getItemCount() > 0 && palette().findViewHolderForAdapterPosition(0) != null);
    }

    private RecyclerView palette() {
        return controller.get().findViewById(R.id.palette);
    }

    private PixelEditableView pixelView() {
        return activity.findViewById(R.id.pixel_view);
    }

    private void pickColour(int index) {
        palette().findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    private int coins() {
        return activity.getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE)
                .getInt(activity.getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
    }

    private Fragment dialog(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        // The dialog's click handlers may queue work on the main looper or on background threads.
        // `settle` lets these run for about half a second before the test checks the results.
        TestSupport.settle();
    }

    /**
     * Reads picture 1's row again from the database on each call. The waits then see the saves the
     * activity makes in the background.
     */
    private Drawing stored() {
        return onWorker(() -> AppDatabase.getInstance(activity).drawingDao().getAllSync()).stream()
                .filter(d -> d.getNumber() == 1).findFirst().get();
    }

    @Test
    public void thePictureOpensWithItsPalette() {
        open();
        PixelEditableView view = pixelView();
        assertEquals(10, view.getBitmap().getWidth());
        // the heart's red and pink, numbered from 1
        assertEquals(2, palette().getAdapter().getItemCount());
        // The palette maps colours to their numbers, so `keyAt(indexOfValue(1))` is the colour
        // numbered 1, which is expected to be active when the picture opens.
        assertEquals(view.getPalette().keyAt(view.getPalette().indexOfValue(1)), view.getActiveColor());
    }

    @Test
    public void colouringEveryCellFinishesThePictureOnceAndPaysTheCoins() {
        open();
        PixelEditableView view = pixelView();
        for (int i = 0; i < 2; i++) {
            pickColour(i);
            // Palette position `i` holds colour number `i + 1`. Each colour is picked first and
            // then all of its cells are tapped.
            PixelTaps.tapAll(view, view.getPalette().keyAt(view.getPalette().indexOfValue(i + 1)));
        }
        waitFor(() -> dialog("CompleteDialogFragment") != null);
        SharedPreferences prefs = activity.getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(activity.getString(R.string.image_complete_settings_key), false));
        waitFor(() -> stored().isCompleted());

        // Clearing a finished picture again must not stack a second completion dialog; the count
        // below stays at 1.
        activity.onClear();
        TestSupport.settle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CompleteDialogFragment).count());

        click((DialogFragment) dialog("CompleteDialogFragment"), R.id.collect);
        // Collecting directly pays 10 coins.
        assertEquals(SettingsFragment.defaultCoins + 10, coins());
    }

    @Test
    public void theVideoChoicePaysThreeTimesAndShowsTheReward() {
        open();
        // `onClear` shows the completion dialog even with nothing coloured, so this test skips the
        // tapping.
        activity.onClear();
        waitFor(() -> dialog("CompleteDialogFragment") != null);
        CompleteDialogFragment complete = (CompleteDialogFragment) dialog("CompleteDialogFragment");
        assertTrue(complete.getDialog().findViewById(R.id.collect_ad).isEnabled());
        // The video choice offers three times the plain reward, 3 × 10 = 30.
        assertEquals("Collect 30", ((android.widget.TextView) complete.getDialog().findViewById(R.id.collect_ad_coin)).getText().toString());

        click(complete, R.id.collect_ad);
        assertEquals(SettingsFragment.defaultCoins + 30, coins());
        assertNotNull(dialog("RewardDialogFragment"));
    }

    @Test
    public void progressSavedOnPauseComesBackOnTheNextOpen() {
        open();
        PixelEditableView view = pixelView();
        int red = view.getPalette().keyAt(view.getPalette().indexOfValue(1));
        // The active colour at open is number 1, so cells (2,1) and (3,1) turn red. The thumbnail
        // check below relies on this.
        PixelTaps.tap(view, 2, 1);
        PixelTaps.tap(view, 3, 1);
        // The cells are copied before the activity is destroyed, so the comparison after reopening
        // uses this snapshot.
        byte[] cells = view.getCellState().clone();
        // Saving happens as the activity goes down and finishes in the background, hence the wait
        // on the stored count.
        controller.pause().stop().destroy();
        waitFor(() -> stored().getColoredPixelCount() == 2);
        assertEquals(view.getPixelCount(), stored().getPixelCount());

        // the gallery thumbnail shows the colouring over the grey picture
        File png = new File(MainViewModel.getPicturesPath(activity), "0000001.png");
        Bitmap thumbnail = BitmapFactory.decodeFile(png.getPath());
        assertEquals(red, thumbnail.getPixel(2, 1));
        // Cell (2,2) was not tapped. Its thumbnail pixel must be a grey, with equal red, green and
        // blue, and not white.
        int grey = thumbnail.getPixel(2, 2);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && grey != Color.WHITE);

        open();
        assertEquals(2, pixelView().getColoredPixelCount());
        assertArrayEquals(cells, pixelView().getCellState());
    }

    @Test
    public void theDownloadWritesThePicture() {
        open();
        ((Button) activity.findViewById(R.id.download)).performClick();
        waitFor(() -> dialog("DownloadDialogFragment") != null);
        click((DialogFragment) dialog("DownloadDialogFragment"), R.id.download);

        // The file name is the picture number padded to seven digits, as in the thumbnail name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "0000001.png");
        Bitmap saved = TestSupport.decodeWhenWritten(file);
        // the 10x9 heart is wider than high: a 400x320 frame with its margins
        assertEquals(440, saved.getWidth());
        assertEquals(372, saved.getHeight());
    }
}
