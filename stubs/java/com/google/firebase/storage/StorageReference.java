/*
 * Stand-in for Firebase Storage's StorageReference: a path below the stand-in's folder. Reads run
 * off the main thread and complete a Play Services Task, which delivers listeners as Task does.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StorageReference {

    private static final Executor reader = Executors.newCachedThreadPool();

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(root, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File object() throws FileNotFoundException {
        File file = root == null ? null : new File(root, path);
        if (file == null || !file.isFile()) {
            // A missing object, or any object while "storage.dir" is unset, fails here with
            // FileNotFoundException; Firebase Storage reports this as a StorageException.
            throw new FileNotFoundException("Object does not exist at location: " + path);
        }
        return file;
    }

    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        final TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        reader.execute(() -> {
            try {
                File file = object();
                // Firebase Storage fails an oversized object with a StorageException; this stub
                // uses an IOException.
                if (file.length() > maxDownloadSizeBytes) {
                    throw new IOException("Object " + path + " is larger than " + maxDownloadSizeBytes + " bytes");
                }
                source.setResult(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public FileDownloadTask getFile(final File destinationFile) {
        final TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        reader.execute(() -> {
            try {
                Files.copy(object().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                source.setResult(new FileDownloadTask.TaskSnapshot());
            } catch (IOException e) {
                source.setException(e);
            }
        });
        return new FileDownloadTask(source.getTask());
    }
}
