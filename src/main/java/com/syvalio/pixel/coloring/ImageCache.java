/*
 * Keeps drawing template images on disk and shows their thumbnails in bound ImageViews. loadInto
 * shows the stored PNG thumbnail, or makes it by desaturating the downloaded original, and hands a
 * drawing with no original to scheduleDownload. scheduleDownload runs at most maxDownloads
 * Firebase Storage downloads at a time and queues the rest; each finished or failed download
 * passes its slot to the head of pendingQueue or frees it. saveComposite overwrites the thumbnail
 * with the coloured picture, and loadOriginal hands the original bitmap to a listener. The view
 * map, queue and slot counter are shared by all callers of the single instance from getInstance.
 */
package com.syvalio.pixel.coloring;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.syvalio.pixel.coloring.model.Drawing;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Each drawing has two files in directory, named from its number padded with zeros to seven
 * characters: number 42 gives 0000042_orig.bmp for the downloaded template and 0000042.png for the
 * thumbnail shown in lists. A number longer than seven digits is used unpadded.
 */
public class ImageCache {

    /**
     * Folder for both the originals and the thumbnails, created by the constructor if it is
     * absent.
     */
    private File directory;
    /**
     * Keyed by the bound object itself: the gallery and the works list hold equal drawings of one
     * picture, and each keeps its own view.
     */
    private IdentityHashMap<Drawing, ImageView> imageViews;
    private final com.google.firebase.storage.FirebaseStorage storage;
    /**
     * Root of the storage bucket; downloads resolve templates/<padded number>.bmp against it.
     */
    private final StorageReference storageReference;
    /**
     * Drawings waiting for a free download slot, taken first in, first out. contains and remove
     * use the drawings' equals, so an equal drawing is queued only once.
     */
    private ArrayList<Drawing> pendingQueue;

    /**
     * Upper bound on downloads running at once.
     */
    private final int maxDownloads = 3;
    /**
     * Runs work on the main thread, where views are updated, slots are handed on and the listener
     * is called.
     */
    private final Executor mainExecutor;
    /**
     * Runs file decoding, grayscale conversion and PNG writing for loadInto and for finished
     * downloads.
     */
    private final Executor backgroundExecutor;
    /**
     * The application context, so the shared instance does not hold on to an activity.
     */
    private Context context;
    /**
     * Number of occupied download slots, from 0 to maxDownloads. A finishing download hands its
     * slot to the next queued drawing and only decrements this when the queue is empty.
     */
    private int activeTasks;
    /**
     * Receives onError for failures in loadInto and in download processing; it is not called for
     * loadOriginal.
     */
    private LoadListener listener;
    private static volatile ImageCache instance = null;

    /**
     * Fails with a RuntimeException when the directory neither exists nor can be made, so every
     * later file path can rely on it.
     */
    public ImageCache(String path, Context context) {
        directory = new File(path);
        if (!directory.exists()) {
            if (!directory.mkdirs()) throw new RuntimeException("No image directory");
        }

        imageViews = new IdentityHashMap<>();
        storage = com.google.firebase.storage.FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        pendingQueue = new ArrayList<>();

        this.mainExecutor = new MainThreadExecutor();
        this.backgroundExecutor = new WorkerExecutor();
        this.context = context.getApplicationContext();
        activeTasks = 0;
    }

    /**
     * Blocks the calling thread until Glide has decoded the file. The request is tied to the
     * application context rather than a view, so download processing does not depend on any screen
     * staying open.
     */
    private Bitmap loadBitmapFromFile(File file) throws InterruptedException, ExecutionException {
        return com.bumptech.glide.Glide.
                with(this.context).
                asBitmap().
                load(file).
                submit().
                get();
    }

    /**
     * Like loadBitmapFromFile, but the request follows the given view's lifecycle and always
     * decodes from the file itself.
     */
    private Bitmap loadBitmapForView(File file, View view) throws InterruptedException, ExecutionException {
        return com.bumptech.glide.Glide.
                with(view).
                asBitmap().
                load(file).
                // The thumbnail file is rewritten as the picture is coloured, so it is read anew
                // rather than taken from Glide's caches.
                skipMemoryCache(true).
                diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).
                submit().
                get();
    }

    /**
     * Must run on the main thread, with the other code that reads and changes activeTasks.
     * Example: with activeTasks at 3, a fourth drawing is appended to pendingQueue unless an equal
     * one is already there, and it starts when a running download hands over its slot.
     */
    private void scheduleDownload(Drawing drawing) {
        if (activeTasks < maxDownloads) {
            activeTasks += 1;
            downloadTemplate(drawing);
        } else {
            if (!pendingQueue.contains(drawing)) {
                pendingQueue.add(drawing);
            }
        }
    }

    /**
     * Double-checked locking on a volatile field builds the instance once. Only the first call's
     * path and context are used; later calls get the same instance whatever they pass.
     */
    public static ImageCache getInstance(String path, Context context) {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache(path, context);
                }
            }
        }
        return instance;
    }

    /**
     * Draws the bitmap through a colour matrix with saturation 0 into a new bitmap of the same
     * size and config, which gives a gray copy; a bitmap whose config is unknown is copied as
     * ARGB_8888.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        Bitmap.Config cfg = bmpOriginal.getConfig() != null ?
                bmpOriginal.getConfig() : Bitmap.Config.ARGB_8888;

        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, cfg);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGrayscale;
    }

    /**
     * Downloads the template for a drawing whose caller already holds a download slot; the slot is
     * never released here until processing ends. Firebase runs the success and failure listeners
     * on the main thread, and the decoding is passed on to backgroundExecutor.
     */
    private void downloadTemplate(Drawing drawing) {
        String bmpFilename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0') + ".bmp";
        String pngFilename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0') + ".png";
        String orgFilename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0') + "_orig.bmp";
        // The remote file <n>.bmp is stored locally as <n>_orig.bmp, so hasOriginal and loadInto
        // see a downloaded template by that name.
        final FileDownloadTask downloadTask = storageReference.child("templates/" + bmpFilename).getFile(new File(directory, orgFilename));

        downloadTask.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot taskSnapshot) {
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(directory, pngFilename);
                        File originalBmp = new File(directory, orgFilename);

                        try {
                            // A null bitmap counts as a corrupt download: the file is deleted and
                            // the drawing goes back to the end of the queue for another try.
                            Bitmap bmp = loadBitmapFromFile(originalBmp);
                            if (bmp == null) {
                                if (originalBmp.exists()) originalBmp.delete();

                                if (!pendingQueue.contains(drawing)) {
                                    pendingQueue.add(drawing);
                                }

                                // The queue is never empty here since the drawing was just added;
                                // with nothing else waiting, the same drawing is downloaded again
                                // at once in its own slot.
                                if (pendingQueue.size() > 0) {
                                    Drawing drawingToDownload = pendingQueue.get(0);
                                    pendingQueue.remove(0);
                                    downloadTemplate(drawingToDownload);
                                } else {
                                    activeTasks -= 1;
                                }
                            } else {
                                // The thumbnail is the gray copy of the template, written next to
                                // the original as <n>.png.
                                final Bitmap png = toGrayscale(bmp);

                                try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, false))) {
                                     png.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                                    // update thumbnail in the ui
                                    mainExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The view is found through the map only now, so it is
                                            // the view bound last for this drawing object, or none
                                            // if forget ran meanwhile.
                                            if (imageViews.containsKey(drawing)) {
                                                imageViews.get(drawing).setImageBitmap(png);
                                            }
                                            // Passing the slot straight to the next queued drawing
                                            // keeps activeTasks unchanged; it drops only when
                                            // nobody waits.
                                            if (pendingQueue.size() > 0) {
                                                Drawing drawingToDownload = pendingQueue.get(0);
                                                pendingQueue.remove(0);
                                                downloadTemplate(drawingToDownload);
                                            } else {
                                                activeTasks -= 1;
                                            }
                                        }
                                    });
                                } catch (final Exception ex) {
                                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);

                                    mainExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onError(ex, drawing);
                                            }
                                            // The slot passes on or is released, as after a
                                            // finished download.
                                            if (pendingQueue.size() > 0) {
                                                Drawing drawingToDownload = pendingQueue.get(0);
                                                pendingQueue.remove(0);
                                                downloadTemplate(drawingToDownload);
                                            } else {
                                                activeTasks -= 1;
                                            }
                                        }
                                    });

                                    // Removes a partially written PNG so that loadInto regenerates
                                    // it from the original next time. The original is kept.
                                    if (file.exists()) file.delete();
                                }
                            }
                        } catch (final Exception ex) {
                            // A decode or grayscale failure removes both files, so the next
                            // loadInto finds no original and asks for the download again.
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);

                            mainExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError(ex, drawing);
                                    }
                                    // The slot passes on or is released, as after a finished
                                    // download.
                                    if (pendingQueue.size() > 0) {
                                        Drawing drawingToDownload = pendingQueue.get(0);
                                        pendingQueue.remove(0);
                                        downloadTemplate(drawingToDownload);
                                    } else {
                                        activeTasks -= 1;
                                    }
                                }
                            });

                            if (originalBmp.exists()) originalBmp.delete();
                            if (file.exists()) file.delete();
                        }
                    }
                });
            }
        });
        // A failed download deletes any partial original and puts the drawing back at the end of
        // the queue; the head of the queue then starts in this slot, which retries the same
        // drawing when the queue was empty.
        downloadTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                File file = new File(directory, orgFilename);
                if (file.exists()) file.delete();

                if (!pendingQueue.contains(drawing)) {
                    pendingQueue.add(drawing);
                }

                if (pendingQueue.size() > 0) {
                    Drawing drawingToDownload = pendingQueue.get(0);
                    pendingQueue.remove(0);
                    downloadTemplate(drawingToDownload);
                } else {
                    activeTasks -= 1;
                }
            }
        });
    }

    /**
     * Only checks that the original file exists; it does not check that it can be decoded.
     */
    public boolean hasOriginal(Drawing drawing) {
        String orgFilename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0') + "_orig.bmp";
        File originalBmp = new File(directory, orgFilename);
        return originalBmp.exists();
    }

    /**
     * Binds the view first, so a download that finishes later can find it. Example: original and
     * thumbnail present, so the thumbnail is shown; only the original present, so a gray thumbnail
     * is written and shown; no original, so a download is scheduled.
     */
    public void loadInto(final Drawing drawing, final ImageView imageView) {
        bindView(drawing, imageView);

        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String pngFilename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0') + ".png";
                String orgFilename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0') + "_orig.bmp";
                File file = new File(directory, pngFilename);
                File originalFile = new File(directory, orgFilename);
                if (originalFile.exists()) {
                    // A thumbnail that decodes to null is deleted, and the following check then
                    // rebuilds it from the original in the same run.
                    if (file.exists()) {
                        try {
                            final Bitmap png = loadBitmapForView(file, imageView);
                            if (png != null) {
                                mainExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (imageViews.containsKey(drawing)) {
                                            imageViews.get(drawing).setImageBitmap(png);
                                        }
                                    }
                                });
                            } else {
                                // remove corrupt drawing
                                file.delete();
                            }
                        } catch (final Exception ex) {
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);

                            mainExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError(ex, drawing);
                                    }
                                }
                            });

                            // remove corrupt drawing
                            file.delete();
                            // Returns so that the deleted thumbnail is not rebuilt straight away;
                            // the next call rebuilds it.
                            return;
                        }
                    }

                    // Also reached after a null thumbnail was deleted above, not only when none
                    // existed.
                    if (!file.exists()) {
                        try {
                            Bitmap bmp = loadBitmapForView(originalFile, imageView);
                            // A null original is treated as corrupt: both files are deleted and,
                            // since the original is now gone, the code below schedules a new
                            // download.
                            if (bmp != null) {
                                final Bitmap png = toGrayscale(bmp);

                                try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, false))) {
                                    png.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                                    // update thumbnail in the ui
                                    mainExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (imageViews.containsKey(drawing)) {
                                                imageViews.get(drawing).setImageBitmap(png);
                                            }
                                        }
                                    });
                                } catch (final Exception ex) {
                                    // Deletes a part-written thumbnail so that the next call makes
                                    // it again from the original.
                                    if (file.exists()) file.delete();

                                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);

                                    mainExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onError(ex, drawing);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // remove corrupt drawing
                                originalFile.delete();
                                if (file.exists()) file.delete();
                            }
                        } catch (final Exception ex) {
                            // Both files are removed, so the next call downloads the template
                            // afresh.
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);

                            mainExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError(ex, drawing);
                                    }
                                }
                            });

                            // remove corrupt drawing
                            originalFile.delete();
                            if (file.exists()) file.delete();
                            // Returns before the download check, so this failed attempt does not
                            // request a download itself.
                            return;
                        }
                    }
                }

                // Download is requested only from here, on the main thread, where downloads finish
                // and hand on their slots. The queue's duplicate check keeps repeated calls for a
                // waiting drawing from stacking up.
                if (!originalFile.exists()) {
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            scheduleDownload(drawing);
                        }
                    });
                }


            }
        });
    }

    /**
     * Does nothing, and calls no listener, when the original is not on disk; callers can check
     * hasOriginal first. The result goes to the listener given here, which hides the shared field
     * of the same name.
     */
    public void loadOriginal(Activity activity, final Drawing drawing, final LoadListener listener) {
        String orgFilename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0') + "_orig.bmp";
        final File originalBmp = new File(directory, orgFilename);
        if (originalBmp.exists()) {
            // The request follows the activity's lifecycle, and the no-argument SimpleTarget asks
            // for the bitmap at its original size.
            com.bumptech.glide.Glide.
                    with(activity).
                    asBitmap().
                    load(originalBmp).
                    // Glide's disk cache keeps decoded bitmaps as lossy JPEG, which would change the
                    // template's colours; the template is read from its file every time.
                    diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).
                    into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // Glide calls this on the main thread with the decoded template.
                            listener.onLoaded(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }
                    });

        }
    }

    /**
     * Drops the view binding and any queued download for an equal drawing. A download already
     * running still finishes and writes its files, but no view is updated.
     */
    public void forget(Drawing drawing) {
        imageViews.remove(drawing);
        pendingQueue.remove(drawing);
    }

    /**
     * Binding the same drawing object again replaces its earlier view; an equal but distinct
     * drawing gets its own entry.
     */
    public void bindView(Drawing drawing, ImageView imageView) {
        imageViews.put(drawing, imageView);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the coloured picture as the drawing's thumbnail, replacing the gray one. A null
     * colour layer leaves the file unchanged. The result takes colorBitmap's size, and both layers
     * are drawn from the top-left corner.
     */
    public void saveComposite(Drawing drawing, Bitmap colorBitmap, Bitmap grayBitmap) {
        if (colorBitmap == null) {
            return;
        }

        String pngFilename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0') + ".png";

        Bitmap bmp = Bitmap.createBitmap(colorBitmap.getWidth(), colorBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The white fill shows through wherever both layers are transparent, and PNG keeps that
        // white.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(grayBitmap, 0, 0, new Paint());
        // The color layer is drawn last, so the colouring shows over the gray picture.
        canvas.drawBitmap(colorBitmap, 0, 0, new Paint());

        File file = new File(directory, pngFilename);
        // The old thumbnail is removed before writing, so loadInto never reads a mix of old and
        // new data.
        if (file.exists()) {
            file.delete();
        }

        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, false))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
            // No partial PNG is left, so loadInto makes a grey one from the original again.
            if (file.exists()) file.delete();
        }
        // The composite is only needed for writing, so its pixels are freed here.
        bmp.recycle();
    }

    /**
     * Posts each task to the main looper, so it runs later and in posting order, even when posted
     * from the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }

    /**
     * onLoaded gives the bitmap asked for through loadOriginal; onError reports a failure for a
     * drawing in loadInto or in download processing. Both are called on the main thread.
     */
    public interface LoadListener {

        public void onLoaded(Bitmap bitmap);

        public void onError(Exception ex, Drawing drawing);

    }
}
