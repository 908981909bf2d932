/*
 * Keeps the drawing table in step with CSV files held in Firebase Storage, and unlocks drawings on
 * request. Downloads start on a three-thread pool. Success callbacks for the CSV files are posted
 * to the main thread, where importCsv parses each file. Each batch then goes to a single-thread
 * executor that does all database work, so DAO calls never overlap. loadUpdates first reads a
 * count from the database, then fetches an index file and each numbered update file above that
 * count.
 */
package com.syvalio.pixel.coloring;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvalio.pixel.coloring.model.Drawing;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DrawingRepository {

    /**
     * Volatile, so a thread that finds it non-null in getInstance's unlocked check also sees a
     * fully built repository.
     */
    private static volatile DrawingRepository instance;
    private AppDatabase database;
    private final Executor workerExecutor;
    private final Executor mainThreadExecutor;
    private final Executor databaseExecutor;
    private final FirebaseStorage storage;
    private final StorageReference storageRef;

    private DrawingRepository(AppDatabase database) {
        this.workerExecutor = Executors.newFixedThreadPool(3);
        this.mainThreadExecutor = new MainThreadExecutor();
        // One background thread runs every DAO call here, so imports, count reads and unlocks run
        // one at a time in the order they are queued.
        this.databaseExecutor = new WorkerExecutor();

        this.storage = FirebaseStorage.getInstance();
        this.storageRef = this.storage.getReference();

        this.database = database;
    }

    /**
     * Only the first call's database is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DrawingRepository getInstance(final AppDatabase database) {
        if (instance == null) {
            synchronized (DrawingRepository.class) {
                if (instance == null) {
                    instance = new DrawingRepository(database);
                }
            }
        }
        return instance;
    }

    /**
     * Parses the rows on the calling thread, then queues one database task for the batch. Each row
     * is split on semicolons and needs at least eight fields. A blank numeric field becomes 0 and
     * a blank flag false, and a flag is true only when it parses to 1. A non-numeric value or a
     * short row throws out of this method before anything is queued.
     */
    private void importCsv(final byte[] bytes) {
        BufferedReader br = new BufferedReader(new StringReader(new String(bytes)));
        String line;

        final List<Drawing> drawings = new ArrayList<>();

        // The first line of the file is a header and is skipped.
        boolean header = true;

        try {
            while ((line = br.readLine()) != null) {
                if (!header) {
                    String[] values = line.split(";");

                    Drawing drawing = new Drawing(
                            null,
                            Long.parseLong(values[0]),
                            values[1],
                            TextUtils.isEmpty(values[2]) ? 0 : Integer.parseInt(values[2]),
                            TextUtils.isEmpty(values[3]) ? 0 : Integer.parseInt(values[3]),
                            TextUtils.isEmpty(values[4]) ? 0 : Integer.parseInt(values[4]),
                            !TextUtils.isEmpty(values[5]) && Integer.parseInt(values[5]) == 1,
                            !TextUtils.isEmpty(values[6]) && Integer.parseInt(values[6]) == 1,
                            TextUtils.isEmpty(values[7]) ? 0 : Integer.parseInt(values[7])
                    );

                    drawings.add(drawing);
                } else {
                    header = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty file, or one holding only the header, queues no database work.
        if (drawings.size() > 0) {
            databaseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<Drawing> existingDrawings = database.drawingDao().getAllSync();

                    // Imported rows that match a stored drawing keep its id and saved state.
                    for (Drawing existingDrawing : existingDrawings) {
                        for (Drawing drawing : drawings) {
                            // Builds the file name a stored row would have for this number,
                            // zero-padded to seven digits, so number 42 gives 0000042.bmp.
                            String filename = String.format("%7s", String.valueOf(drawing.getNumber())).replace(' ', '0');
                            filename += ".bmp";

                            // A stored row matches on that file name or on an equal number. If
                            // several stored rows match one imported row, the last one in the
                            // stored list wins.
                            if ((!TextUtils.isEmpty(existingDrawing.getFileName()) && existingDrawing.getFileName().equals(filename)) ||
                                    existingDrawing.getNumber() == drawing.getNumber()) {
                                drawing.id = existingDrawing.getId();
                                drawing.setProgress(existingDrawing.getProgress());
                                drawing.setColoredPixelCount(existingDrawing.getColoredPixelCount());
                                drawing.setLocked(existingDrawing.isLocked());
                                drawing.setCompleted(existingDrawing.isCompleted());
                                drawing.setLastModified(existingDrawing.getLastModified());
                                drawing.setShareFileName(existingDrawing.getShareFileName());
                            }
                        }
                    }

                    // The whole batch goes in one call, with matched rows carrying their stored
                    // id.
                    database.drawingDao().insertAll(drawings);
                }
            });
        }
    }

    /**
     * Fetches templates/data.csv with a size cap of 5 MiB (5,242,880 bytes). The worker pool only
     * starts the request, and the success callback is posted to the main thread. No failure
     * listener is attached, so a failed download leaves the database unchanged.
     */
    public void loadTemplates() {
        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                storageRef.child("templates/data.csv")
                        .getBytes(5 * 1024 * 1024).addOnSuccessListener(mainThreadExecutor, new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        importCsv(bytes);
                    }
                });
            }
        });
    }

    /**
     * Reads the count on the database thread first, so it reflects the work that thread has
     * already finished. The index download then starts from the worker pool.
     */
    public void loadUpdates() {
        databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int count = database.drawingDao().getUpdateCount();

                workerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        storageRef.child("templates/update_index.txt")
                                .getBytes(5 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                // The whole file, less surrounding whitespace such as a trailing
                                // newline, must parse as one integer. This listener has no
                                // executor, so it runs on the main thread.
                                final String index = new String(bytes);

                                int last = Integer.parseInt(index.trim());

                                // Update files are numbered from count + 1 up to the index value.
                                // With count 3 and index 5, the loop fetches UPD0000004.csv and
                                // UPD0000005.csv, then stops because 5 >= 6 fails. An index at or
                                // below the count fetches nothing.
                                int offset = 1;

                                // Downloads every update file newer than the ones already applied.
                                while (last >= count + offset) {
                                    String name = "UPD" + String.format("%7s", String.valueOf(count + offset)).replace(' ', '0') + ".csv";
                                    // These downloads run side by side and may finish in any
                                    // order, so their imports reach the database thread in
                                    // completion order, not in file order.
                                    storageRef.child("templates/" + name)
                                            .getBytes(5 * 1024 * 1024).addOnSuccessListener(mainThreadExecutor, new OnSuccessListener<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] bytes) {
                                            importCsv(bytes);
                                        }
                                    });

                                    offset++;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Queued on the same single database thread as imports, so it runs after any import queued
     * before it.
     */
    public void unlockTemplate(final long id) {
        databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                database.drawingDao().unlockById(id);
            }
        });
    }

    /**
     * Runs commands on the main thread, in the order they are posted, through a Handler bound to
     * the main Looper.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

}
