/*
 * Holds data shared by the drawing screens: a drawing DAO from AppDatabase for LiveData lookups by
 * id or title, an ImageCache built on the app's external pictures directory, and the preferences
 * used to decide when to ask for a rating. countCompletionForRate is the only method that writes
 * preferences. imageComplete is kept only in memory, for as long as the view model lives.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.syvalio.pixel.coloring.AppDatabase;
import com.syvalio.pixel.coloring.ImageCache;
import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.model.Drawing;
import com.syvalio.pixel.coloring.model.DrawingDao;

public class MainViewModel extends AndroidViewModel {
    private ImageCache imageRepository;
    private DrawingDao imageDao;
    private SingleLiveEvent<Void> rateEvent = new SingleLiveEvent<>();
    private SharedPreferences prefs;
    private boolean imageComplete;

    public MainViewModel(Application application) {
        super(application);
        imageDao = AppDatabase.getInstance(application).drawingDao();
        imageRepository = ImageCache.getInstance(getPicturesPath(application), application);
        prefs = application.getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
    }

    /**
     * A directory in app-specific external storage; the constructor passes this same path to
     * ImageCache.
     */
    public static String getPicturesPath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    public LiveData<Drawing> getImageById(long id) {
        return imageDao.observeById(id);
    }

    public LiveData<Drawing> getImageByName(String imageName) {
        return imageDao.observeByTitle(imageName);
    }

    public ImageCache getImageRepository() { return imageRepository; }

    public SingleLiveEvent<Void> getRateEvent() { return rateEvent; }

    /**
     * While the show-rate flag is true, which is its default when unset, each call increments a
     * stored counter. Nothing here resets the counter, so from the third call on every call sends
     * rateEvent for as long as the flag stays true.
     */
    public void countCompletionForRate() {
        boolean showRateDialog = prefs.getBoolean(
                getApplication().getString(R.string.show_rate_dialog_key), true);
        if (showRateDialog) {
            int count = prefs.getInt(getApplication().getString(
                    R.string.show_rate_dialog_coll_counter_key), 0) + 1;
            prefs.edit().putInt(getApplication().getString(
                    R.string.show_rate_dialog_coll_counter_key), count).apply();
            if (count >= 3) {
                rateEvent.send();
            }
        }
    }

    public void setImageComplete(boolean isComplete) {
        // Only this field changes; nothing is persisted, so the value is lost with the view model.
        imageComplete = isComplete;
    }

    public boolean isImageComplete() {
        return imageComplete;
    }
}
