/*
 * Checks ImageSaver's output sizes and file naming on a 2×3 portrait picture. Watermarked and
 * framed saves add 40 pixels of width and 52 of height to their frame and turn the frame to
 * portrait for portrait art. A save picks a fresh name rather than replacing an existing file.
 * decodeWhenWritten waits for each file before decoding it.
 */
package com.syvalio.pixel.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.ixranor.pixelview.PixelEditableView;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Bitmap saved(String name) {
        return TestSupport.decodeWhenWritten(new File(folder.getRoot(), name));
    }

    @Test
    public void portraitArtTurnsTheFramesAndAFramedSaveNeverOverwrites() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PixelEditableView view = new PixelEditableView(activity, null);
        Bitmap art = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.BLUE);
        view.setBitmap(art);

        ImageSaver.create(view).setDirectoryName(folder.getRoot().getPath()).setFileName("art").saveWatermarked();
        Bitmap watermarked = saved("art.png");
        // The 400×320 watermark frame turned to 320×400 for portrait art, plus the margins, gives
        // 360×452.
        assertEquals(320 + 40, watermarked.getWidth());
        assertEquals(400 + 52, watermarked.getHeight());

        ImageSaver.create(view).setDirectoryName(folder.getRoot().getPath()).setFileName("art").saveFramed(1600, 1280);
        // art.png already exists, so this save becomes art(1).png and the first file keeps its
        // width of 360.
        Bitmap framed = saved("art(1).png");
        assertEquals(1280 + 40, framed.getWidth());
        assertEquals(1600 + 52, framed.getHeight());
        assertEquals(320 + 40, saved("art.png").getWidth());

        Bitmap[] scaled = new Bitmap[1];
        ImageSaver.create(view).setDirectoryName(folder.getRoot().getPath()).setFileName("art")
                .setListener(new ImageSaver.SaveListener() {
                    @Override public void onBitmapCreated(Bitmap bitmap) { scaled[0] = bitmap; }
                    @Override public void onFailed() { }
                    @Override public void onSaved(String path) { }
                }).saveScaled(50, 40);
        // The scaled bitmap reaches onBitmapCreated asynchronously, and art.png is still in place
        // afterwards.
        TestSupport.waitFor(() -> scaled[0] != null);
        assertEquals(50, scaled[0].getWidth());
        assertTrue(new File(folder.getRoot(), "art.png").exists());
    }
}
