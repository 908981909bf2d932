/*
 * Stand-in for Firebase Storage, which is not served here. Objects are plain files under the folder
 * named by the system property "storage.dir" (an object "templates/data.csv" is the file
 * templates/data.csv there); every bucket URL reads that same folder.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        String dir = System.getProperty("storage.dir");
        return new FirebaseStorage(dir == null ? null : new File(dir));
    }

    public static FirebaseStorage getInstance(String url) {
        return getInstance();
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
