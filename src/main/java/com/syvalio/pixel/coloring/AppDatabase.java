package com.syvalio.pixel.coloring;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.syvalio.pixel.coloring.model.DrawingDao;

/**
 * The app's one Room database, holding the `draw` table. Room's builder finds AppDatabase_Impl by
 * name beside this class.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * database.
     */
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Holds the application context, so the singleton never keeps the first
                    // calling activity alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "draw.db").build();
                }
            }
        }
        return instance;
    }

    public abstract DrawingDao drawingDao();
}
