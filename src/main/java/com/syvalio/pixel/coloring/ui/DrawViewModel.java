/*
 * Holds the drawing screen's data sources for the application's lifetime. The constructor takes a
 * DAO from the app database singleton and builds a repository rooted at the external pictures
 * directory. Artwork lookups return DAO LiveData, and a dirty flag is kept for callers.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.Environment;

import com.syvalio.pixel.coloring.AppDatabase;
import com.syvalio.pixel.coloring.PixelRepository;
import com.syvalio.pixel.coloring.data.Artwork;
import com.syvalio.pixel.coloring.data.PixelDao;

public class DrawViewModel extends AndroidViewModel {
    private PixelDao pixelDao;
    private PixelRepository repository;
    /**
     * Starts false and changes only through setDirty.
     */
    private boolean dirty;

    public DrawViewModel(Application application) {
        super(application);

        pixelDao = AppDatabase.getInstance(application).pixelDao();
        repository = PixelRepository.create(getPicturesPath(application), application);
    }

    public static String getPicturesPath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so this call then
        // throws.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    public LiveData<Artwork> getArtworkById(long id) {
        return pixelDao.findById(id);
    }

    public LiveData<Artwork> getArtworkByPath(String path) {
        return pixelDao.findByPath(path);
    }

    public PixelRepository getRepository() {
        return repository;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
