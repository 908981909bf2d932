package com.syvalio.pixel.coloring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.syvalio.pixel.coloring.model.Drawing;
import com.syvalio.pixel.coloring.ui.MainViewModel;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Test helpers: database work off the main thread, waiting on the main looper, fresh singletons. */
public final class TestSupport {

    /**
     * One shared thread, so the database calls of a test run one at a time and in the order they
     * are submitted.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private TestSupport() {
    }

    /** Runs database calls on a worker thread, as Room asks. */
    public static <T> T onWorker(Callable<T> call) {
        try {
            // Blocks until the call ends; any failure inside it fails the test with the original
            // cause attached.
            return worker.submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void onWorker(Runnable run) {
        onWorker(() -> {
            run.run();
            return null;
        });
    }

    /** Runs the main looper until the condition holds; background threads get real time. */
    public static void waitFor(BooleanSupplier condition) {
        // A ten-second limit in real time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the main-thread tasks queued so far, such as LiveData deliveries and posted UI
            // work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                // Sleeping hands real time to background threads, which the looper idle does not
                // advance.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a picture file that a background task writes decodes whole. */
    public static Bitmap decodeWhenWritten(File file) {
        Bitmap[] bitmap = new Bitmap[1];
        // A file that exists but is still empty is skipped; a partly written file decodes to null,
        // so the loop keeps waiting.
        waitFor(() -> file.length() > 0 && (bitmap[0] = BitmapFactory.decodeFile(file.getPath())) != null);
        return bitmap[0];
    }

    /** Lets queued work settle, for checks that something did not happen. */
    public static void settle() {
        // Waits a fixed half second, because nothing can be polled to show that a thing did not
        // happen.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Each test gets a new application, so the app's singletons must start again too. */
    public static void resetSingletons() throws Exception {
        Field db = AppDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        AppDatabase database = (AppDatabase) db.get(null);
        // The old database is closed before the reference is dropped, so that its file can be
        // deleted next.
        if (database != null) database.close();
        db.set(null, null);
        // Every test starts from empty tables.
        RuntimeEnvironment.getApplication().deleteDatabase("draw.db");
        // AndroidX keeps the first application's view model factory for the whole process
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // Both of these hold objects built for the previous application or database.
        for (Class<?> type : new Class<?>[] {DrawingRepository.class, ImageCache.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Imports the sample list and downloads one picture's template, as the gallery does before a
     * tap may open it; returns the picture's row.
     */
    public static Drawing preparePicture(long number) {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase database = AppDatabase.getInstance(app);
        DrawingRepository.getInstance(database).loadTemplates();
        // The sample list has five pictures, and they are imported in the background.
        waitFor(() -> onWorker(() -> database.drawingDao().getAllSync()).size() == 5);
        Drawing picture = null;
        for (Drawing d : onWorker(() -> database.drawingDao().getAllSync())) {
            // Stays null when no row has this number.
            if (d.getNumber() == number) picture = d;
        }
        ImageCache cache = ImageCache.getInstance(MainViewModel.getPicturesPath(app), app);
        cache.loadInto(picture, new ImageView(app));
        // The number is padded to seven digits, so 1 becomes "0000001.png".
        File thumbnail = new File(MainViewModel.getPicturesPath(app), String.format("%07d.png", number));
        waitFor(thumbnail::exists);
        return picture;
    }
}
