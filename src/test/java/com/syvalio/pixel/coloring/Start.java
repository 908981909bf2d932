package com.syvalio.pixel.coloring;

import static com.syvalio.pixel.coloring.TestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part for the app. It launches MainActivity with the storage stand-in on
 * the sample content, waits until the gallery lists its pictures with their thumbnails, prints the
 * texts on screen and writes target/start.png. Not part of the test run:
 * mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // The bundled sample folder is used only when no storage.dir is given on the command line.
        if (System.getProperty("storage.dir") == null) System.setProperty("storage.dir", "stubs/storage");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView gallery = activity.findViewById(R.id.preview_list);
        // The child-count check keeps an empty list from passing at once. Once cards exist, every
        // laid-out card's preview must hold a bitmap.
        waitFor(() -> {
            for (int i = 0; i < gallery.getChildCount(); i++) {
                ImageView preview = gallery.getChildAt(i).findViewById(R.id.preview);
                if (!(preview.getDrawable() instanceof BitmapDrawable)) return false;
            }
            return gallery.getChildCount() > 0;
        });

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The screenshot takes the decor view's own size, set by the w360dp-h640dp qualifiers.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // FileOutputStream throws if target/ does not exist under the working directory.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped along with their children, so only what is shown
        // gets printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
