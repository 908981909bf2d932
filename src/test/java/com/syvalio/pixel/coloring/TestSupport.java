package com.syvalio.pixel.coloring;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Test helpers: database work off the main thread, waiting on the main looper, fresh singletons. */
public final class TestSupport {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private TestSupport() {
    }

    /** Runs database calls on a worker thread, as Room asks. */
    public static <T> T onWorker(Callable<T> call) {
        try {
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
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets queued work settle, for checks that something did not happen. */
    public static void settle() {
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
        if (database != null) database.close();
        db.set(null, null);
        for (String name : new String[] {"com.syvalio.pixel.coloring.DrawingRepository", "com.syvalio.pixel.coloring.ImageCache"}) {
            try {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ClassNotFoundException notBuilt) {
                // not part of this build
            }
        }
    }
}
