/*
 * Renders a PixelView's coloured artwork into an image on a background thread and reports the
 * outcome to a listener. A caller builds an ImageSaver with create, optionally sets the file name,
 * directory and listener, then calls one of the three save methods. Each save method copies the
 * current settings into a fresh SaveTask and starts it. SaveTask composes the image in
 * doInBackground and writes it as a PNG unless it is the scaled variant. In onPostExecute it then
 * hands back the scaled bitmap, asks the media scanner to index the file, or sends a broadcast,
 * and listener callbacks are posted to the main looper.
 */
package com.syvalio.pixel.coloring;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ru.ixranor.pixelview.PixelView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class ImageSaver {

    private static final String logTag = "ImageSaver";

    private SaveListener listener;
    /**
     * Defaults to the name of the standard pictures directory; doInBackground passes the stored
     * value straight to new File as the folder path, so setDirectoryName can replace it with a
     * full path.
     */
    private String directoryName = Environment.DIRECTORY_PICTURES;
    /**
     * Evaluated once when the ImageSaver is created, so every save from one instance without
     * setFileName uses the same base name; a framed save then picks a numbered copy, while the
     * other file-writing saves replace the earlier file.
     */
    private String fileName = String.valueOf(System.currentTimeMillis());
    private PixelView canvasView;

    private ImageSaver(PixelView view) {
        canvasView = view;
    }

    /**
     * The view is not checked here; getApplicationContext checks it when a save method runs.
     */
    public static ImageSaver create(PixelView view) {
        return new ImageSaver(view);
    }

    /**
     * The setters return this for chaining; their values are copied only when a save method is
     * called, so changing them afterwards does not affect a task already started.
     */
    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public ImageSaver setListener(SaveListener saveListener) {
        listener = saveListener;
        return this;
    }


    /**
     * Writes the artwork on a white canvas of (width+40) by (height+52) with the watermark,
     * swapping width and height when the art is taller than wide; it never overwrites an existing
     * file, and onSaved follows the media scan.
     */
    public void saveFramed(int width, int height) {
        new SaveTask(getApplicationContext(), canvasView, directoryName, fileName, listener, false, false, true, width, height).execute();
    }

    /**
     * Writes a fixed-size composition, 440x372 for landscape or square art and 360x452 for
     * portrait art, with the greyscale layer under the colours and the watermark; it replaces any
     * file of the same name and reports onSaved after the scan.
     */
    public void saveWatermarked() {
        new SaveTask(getApplicationContext(), canvasView, directoryName, fileName, listener, true,false,false,0,0).execute();
    }

    /**
     * The art is fitted into exactly width by height pixels and passed to onBitmapCreated instead of
     * being written to disk.
     */
    public void saveScaled(int width, int height) {
        new SaveTask(getApplicationContext(), canvasView, directoryName, fileName, listener, false, true,false,width,height).execute();
    }

    /**
     * Throws before any task is created if the view is null, so no callback fires in that case;
     * otherwise it yields the application context rather than the view's own.
     */
    private Context getApplicationContext() {
        if (canvasView == null) {
            throw new NullPointerException("The provided View was null");
        }
        return canvasView.getContext().getApplicationContext();
    }

    /**
     * One save run: the constructor reads the bitmaps and settings on the calling thread,
     * doInBackground composes and writes on a worker thread, and onPostExecute runs on the main
     * thread. The first set flag among withWatermark, scaleToFit and framed picks the branch, in
     * that order.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> implements MediaScannerConnection.OnScanCompletedListener {
        /**
         * Held weakly and cleared once the scan or broadcast has been started, so the task does
         * not keep the context reachable after delivering its result.
         */
        private final WeakReference<Context> contextRef;
        private Bitmap artwork;
        /**
         * Drawn beneath artwork in the watermarked branch and the branch with no flag; the framed
         * and scaled branches do not use it.
         */
        private Bitmap greyscale;
        /**
         * Decoded once per task from the app's drawable resources and drawn at alpha 180 in the
         * watermarked and framed branches.
         */
        private Bitmap watermark;
        private SaveListener listener;
        private boolean withWatermark;
        private boolean scaleToFit;
        private boolean framed;
        private String directory;
        private String baseName;
        /**
         * Set by every branch in doInBackground and read by onPostExecute for the scan path or
         * broadcast name; the scaled branch sets it but writes nothing there.
         */
        private File outputFile;
        /**
         * Bound to the main looper so failure and scan callbacks, which can arrive on other
         * threads, reach the listener on the UI thread.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Only the scaled branch fills it; it is handed to onBitmapCreated and never recycled
         * here, so the listener owns it.
         */
        private Bitmap scaledBitmap;
        /**
         * Used only by the scaled and framed branches; saveWatermarked passes zeros.
         */
        private int targetWidth;
        private int targetHeight;

        SaveTask(Context context, PixelView pixelView, String directory, String baseName, SaveListener saveListener, boolean withWatermark, boolean scaleToFit, boolean framed, int targetWidth, int targetHeight) {
            this.contextRef = new WeakReference<>(context);
            this.artwork = pixelView.getWorkBitmap();
            this.greyscale = pixelView.getGreyscaleBitmap();
            this.watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watemark2);
            this.withWatermark = withWatermark;
            this.scaleToFit = scaleToFit;
            this.framed = framed;
            this.directory = directory;
            this.baseName = baseName;
            this.listener = saveListener;

            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
        }

        /**
         * Cancelling keeps AsyncTask from calling onPostExecute, so after a failure no scan,
         * broadcast or onBitmapCreated follows; onFailed is posted because this runs on the worker
         * thread.
         */
        private void notifyFailure() {
            cancel(true);
            if (this.listener != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SaveTask.this.listener.onFailed();
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap result;
            File folder = new File(this.directory);
            // mkdirs is tried only when the folder is missing, and a failure ends the run before
            // any bitmap is allocated.
            if (!folder.exists() && !folder.mkdirs()) {
                notifyFailure();
                return null;
            }
            if (this.withWatermark) {
                float frameWidth, frameHeight;
                // Square art counts as landscape because the test is strictly greater.
                if (this.artwork.getHeight() > this.artwork.getWidth()) {
                    frameWidth = 320f;
                    frameHeight = 400f;
                } else {
                    frameWidth = 400f;
                    frameHeight = 320f;
                }

                // The frame adds a 40px horizontal and 52px vertical margin; the watermark sits in the corner
                float scale = Math.min((frameHeight + 52f) / this.artwork.getHeight(),
                        (frameWidth + 40f) / this.artwork.getWidth());
                // This offset centres the scaled art. For example, 100x100 art in a 440x372 frame
                // gives scale 3.72, a width of 372 and left = (440-372)/2 = 34.
                float left = (frameWidth + 40 - this.artwork.getWidth() * scale) / 2.0f;
                float top = (frameHeight + 52 - this.artwork.getHeight() * scale) / 2.0f;

                Bitmap bitmap = Bitmap.createBitmap(((int) frameWidth) + 40, ((int) frameHeight) + 52, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.save();
                canvas.drawColor(Color.WHITE);
                canvas.scale(scale, scale);
                // After canvas.scale, drawBitmap coordinates are in scaled units, so the pixel
                // offsets are divided by scale; in the 100x100 example x = 34 / 3.72, about 9.14
                // units, which lands at 34 pixels.
                float x = left / scale;
                float y = top / scale;
                // The greyscale layer goes first so the coloured artwork is drawn over it.
                canvas.drawBitmap(this.greyscale, x, y, new Paint());
                canvas.drawBitmap(this.artwork, x, y, new Paint());
                // Restoring drops the scale, so the watermark is placed in plain pixels with its
                // top-left corner at (frameWidth, frameHeight), 40 pixels from the right edge and
                // 52 from the bottom.
                canvas.restore();
                Paint paint = new Paint();
                paint.setAlpha(180);
                canvas.drawBitmap(this.watermark, frameWidth, frameHeight, paint);
                this.outputFile = new File(folder, this.baseName + ".png");
                result = bitmap;
            } else if (this.scaleToFit) {
                // The same fit-and-centre as the watermarked branch, but against the caller's size
                // with no margins; for example 50x100 art into 300x300 gives scale 3, a scaled
                // width of 150 and left = 75.
                float scale = Math.min((float) this.targetHeight / this.artwork.getHeight(),
                        (float) this.targetWidth / this.artwork.getWidth());
                float left = (this.targetWidth - this.artwork.getWidth() * scale) / 2.0f;
                float top = (this.targetHeight - this.artwork.getHeight() * scale) / 2.0f;
                this.scaledBitmap = Bitmap.createBitmap(this.targetWidth, this.targetHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(this.scaledBitmap);
                canvas.save();
                canvas.drawColor(Color.WHITE);
                canvas.scale(scale, scale);
                canvas.drawBitmap(this.artwork, left / scale, top / scale, new Paint());
                canvas.restore();
                this.outputFile = new File(folder, this.baseName + ".png");
                // A null result skips the delete and write steps below, so this branch only
                // produces scaledBitmap.
                result = null;
            }else if (this.framed) {
                int frameWidth, frameHeight;
                // The swap makes the longer requested side follow the art: saveFramed(400, 320)
                // with portrait art gives frameWidth 320 and frameHeight 400, a 360x452 canvas,
                // while landscape art gets 440x372.
                if (this.artwork.getHeight() > this.artwork.getWidth()) {
                    frameWidth = this.targetHeight;
                    frameHeight = this.targetWidth;
                } else {
                    frameWidth = this.targetWidth;
                    frameHeight = this.targetHeight;
                }

                float scale = Math.min((frameHeight + 52f) / this.artwork.getHeight(),
                        (frameWidth + 40f) / this.artwork.getWidth());
                float left = (frameWidth + 40 - this.artwork.getWidth() * scale) / 2.0f;
                float top = (frameHeight + 52 - this.artwork.getHeight() * scale) / 2.0f;
                Bitmap bitmap = Bitmap.createBitmap(frameWidth + 40, frameHeight + 52, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.save();
                canvas.drawColor(Color.WHITE);
                canvas.scale(scale, scale);
                // Only the coloured artwork is drawn here; this branch leaves out the greyscale
                // layer.
                canvas.drawBitmap(this.artwork, left / scale, top / scale, new Paint());
                canvas.restore();
                Paint paint = new Paint();
                paint.setAlpha(180);
                canvas.drawBitmap(this.watermark, frameWidth, frameHeight, paint);

                this.outputFile = new File(folder, this.baseName + ".png");
                // The loop stops at the first missing name; with art.png and art(1).png present it
                // picks art(2).png, so the delete step below never finds a file in this branch.
                if (this.outputFile.exists()) {
                    // Find the first free "name(n).png"
                    int copyIndex = 1;
                    while (true) {
                        File file = new File(folder, this.baseName + "(" + copyIndex + ").png");
                        this.outputFile = file;
                        if (!file.exists()) {
                            break;
                        }
                        copyIndex++;
                    }
                }
                result = bitmap;
            }else {
                // With no flag set, the output keeps the artwork's own size, with greyscale under
                // colour on white and no watermark.
                result = Bitmap.createBitmap(this.artwork.getWidth(),
                        this.artwork.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(this.greyscale, 0, 0, new Paint());
                canvas.drawBitmap(this.artwork, 0, 0, new Paint());
                outputFile = new File(folder, baseName + ".png");
            }

            // Any other existing file with the same name is replaced; the scaled save writes no
            // file, so it leaves one in place.
            if(result!=null && outputFile.exists()){
                // The result of delete is ignored; the stream below is opened with append false,
                // which truncates any file still there.
                outputFile.delete();
            }
            if(result!=null){
                // try-with-resources closes the stream even when compress throws, and any
                // exception, including a failed open, is reported through notifyFailure.
                try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile, false))) {
                    // PNG is lossless, so compress ignores the quality argument of 0.
                    result.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.notifyFailure();
                }
                // The composed bitmap is recycled whether or not the write succeeded; these
                // branches never hand it to the listener.
                result.recycle();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Reached only if the task was not cancelled; the branch order mirrors doInBackground
            // so each kind of save gets its own follow-up.
            if (scaleToFit) {
                if (this.listener != null) {
                    this.listener.onBitmapCreated(this.scaledBitmap);
                }
            } else if(this.framed) {
                // The scan's completion, in onScanCompleted, is what reports onSaved or onFailed
                // for framed and watermarked saves.
                MediaScannerConnection.scanFile(this.contextRef.get(), new String[] {this.outputFile.getPath()}, new String[] {"image/png"}, this);
                this.contextRef.clear();
            }else if (!this.withWatermark) {
                // The branch with no flag never calls the listener; it broadcasts content_changed
                // with the file name's .png replaced by .bmp, so 0000042.png is sent as
                // 0000042.bmp, and only if the file exists.
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SaveTask.this.outputFile != null && SaveTask.this.outputFile.exists()) {
                            Intent intent = new Intent("content_changed");
                            intent.putExtra("key", SaveTask.this.outputFile.getName().replace(".png", ".bmp"));
                            SaveTask.this.contextRef.get().sendBroadcast(intent);
                        }
                        SaveTask.this.contextRef.clear();
                    }
                });
            } else {
                MediaScannerConnection.scanFile(this.contextRef.get(), new String[] {this.outputFile.getPath()}, new String[] {"image/png"}, this);
                this.contextRef.clear();
            }
        }

        @Override
        public void onScanCompleted(String path, final Uri uri) {
            if (this.listener != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri != null) {
                            Log.i(logTag, "Saved image to path: " + path);
                            Log.i(logTag, "Saved image to URI: " + uri);
                            SaveTask.this.listener.onSaved(path);
                            return;
                        }
                        SaveTask.this.listener.onFailed();
                    }
                });
            }
        }
    }

    /**
     * onBitmapCreated serves only saveScaled, while onSaved and onFailed report file saves; all
     * three are invoked on the main thread.
     */
    public interface SaveListener {
        void onBitmapCreated(Bitmap bitmap);

        void onFailed();

        void onSaved(String path);
    }
}
