/*
 * Robolectric tests of ImageCache thumbnails. loadInto writes a picture's _orig.bmp and a
 * greyscale .png into the pictures path and sets a BitmapDrawable on the view when done;
 * saveComposite writes a coloured thumbnail that the next loadInto shows. Singletons are reset on
 * both sides of each test, and tearDown restores the storage path because one test redirects it to
 * a temporary folder.
 */
package com.syvalio.pixel.coloring;

import static com.syvalio.pixel.coloring.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.syvalio.pixel.coloring.model.Drawing;
import com.syvalio.pixel.coloring.ui.MainViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String sampleStorage = System.getProperty("storage.dir");

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("storage.dir", sampleStorage);
        TestSupport.resetSingletons();
    }

    @Test
    public void moreDownloadsThanSlotsAllArriveAsGreyThumbnails() {
        Application app = RuntimeEnvironment.getApplication();
        String dir = MainViewModel.getPicturesPath(app);
        ImageCache cache = ImageCache.getInstance(dir, app);
        List<ImageView> views = new ArrayList<>();
        // All six loads are started before any finishes, so every one must be queued and served
        // rather than dropped.
        for (long number = 1; number <= 6; number++) {
            ImageView view = new ImageView(app);
            views.add(view);
            cache.loadInto(new Drawing(number, number, "p", 1, 1, 1, false, false, 0), view);
        }
        // Loads complete asynchronously, so the test polls until every view holds a bitmap.
        waitFor(() -> views.stream().allMatch(v -> v.getDrawable() instanceof BitmapDrawable));

        for (long number = 1; number <= 6; number++) {
            // %07d pads the number to seven digits, so picture 1 gives 0000001_orig.bmp and
            // 0000001.png.
            assertTrue(new File(dir, String.format("%07d_orig.bmp", number)).exists());
            Bitmap png = BitmapFactory.decodeFile(new File(dir, String.format("%07d.png", number)).getPath());
            assertEquals(10, png.getWidth());
            for (int x = 0; x < png.getWidth(); x++) {
                for (int y = 0; y < png.getHeight(); y++) {
                    int c = png.getPixel(x, y);
                    // Equal red, green and blue on every pixel shows the thumbnail was turned to
                    // grey.
                    assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
                }
            }
        }
    }

    @Test
    public void templatesThatDoNotDecodeGiveTheirSlotsToTheQueue() throws Exception {
        File templates = new File(folder.getRoot(), "templates");
        templates.mkdirs();
        for (long number = 7; number <= 9; number++) {
            // Undecodable templates for pictures 7 to 9; the real heart template is copied in
            // after them.
            Files.write(new File(templates, String.format("%07d.bmp", number)).toPath(), "no picture".getBytes());
        }
        Files.copy(new File(sampleStorage, "templates/0000001.bmp").toPath(), new File(templates, "0000001.bmp").toPath());
        System.setProperty("storage.dir", folder.getRoot().getPath());
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = ImageCache.getInstance(MainViewModel.getPicturesPath(app), app);
        for (long number = 7; number <= 9; number++) {
            cache.loadInto(new Drawing(number, number, "p", 1, 1, 1, false, false, 0), new ImageView(app));
        }
        ImageView heart = new ImageView(app);
        // Queued behind three failing loads, this one only finishes if each failure frees its
        // slot.
        cache.loadInto(new Drawing(1L, 1, "Heart", 1, 1, 1, false, false, 0), heart);
        waitFor(() -> heart.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aSavedCompositeIsWhatTheNextThumbnailShows() {
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = ImageCache.getInstance(MainViewModel.getPicturesPath(app), app);
        Drawing heart = new Drawing(1L, 1, "Heart", 1, 1, 1, false, false, 0);
        ImageView first = new ImageView(app);
        cache.loadInto(heart, first);
        // The first load gives the grey thumbnail used below as the base of the composite.
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
        ImageView shown = new ImageView(app);
        cache.loadInto(heart, shown);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);

        // A new ARGB_8888 bitmap starts fully transparent, so only pixel (2,1) carries colour.
        Bitmap colour = Bitmap.createBitmap(10, 9, Bitmap.Config.ARGB_8888);
        colour.setPixel(2, 1, Color.RED);
        Bitmap grey = ((BitmapDrawable) first.getDrawable()).getBitmap();
        cache.saveComposite(heart, colour, grey);
        ImageView again = new ImageView(app);
        cache.loadInto(heart, again);
        waitFor(() -> again.getDrawable() instanceof BitmapDrawable);
        // The coloured pixel shows through, while a transparent one such as (3,2) keeps the grey
        // base's value.
        assertEquals(Color.RED, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(2, 1));
        assertEquals(grey.getPixel(3, 2), ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(3, 2));
    }
}
