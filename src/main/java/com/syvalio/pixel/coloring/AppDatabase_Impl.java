/*
 * Builds the concrete Room database behind AppDatabase by hand. createOpenHelper supplies a
 * version-1 delegate that creates the `draw` table and Room's identity row. The invalidation
 * tracker watches that one table, and drawingDao creates a single DrawDaoImpl the first time it is
 * asked for. Room calls createOpenHelper and createInvalidationTracker while it initialises the
 * database that AppDatabase.getInstance builds.
 */
package com.syvalio.pixel.coloring;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.syvalio.pixel.coloring.model.DrawDaoImpl;
import com.syvalio.pixel.coloring.model.DrawingDao;

/**
 * What Room's annotation processor would generate for AppDatabase: the `draw` table with the
 * sixteen columns that DrawDaoImpl binds and reads.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written into room_master_table and passed as both the expected and the legacy hash, so the
     * identity check on open matches the row that createAllTables stores.
     */
    private static final String IDENTITY = "draw-v1";
    private volatile DrawingDao drawingDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override public void createAllTables(SupportSQLiteDatabase db) {
                // SQLite has no boolean type, so completed, locked and hide are INTEGER columns.
                // The NOT NULL columns have no default, so every insert must supply them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `draw` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "`server_id` INTEGER NOT NULL, `name` TEXT, `progress` BLOB, `item_name` TEXT, "
                        + "`last_update` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `share_file_name` TEXT, "
                        + "`rating` INTEGER NOT NULL, `level_of_difficulty` INTEGER NOT NULL, "
                        + "`pixel_count` INTEGER NOT NULL, `colored_pixel_count` INTEGER NOT NULL, "
                        + "`category` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `hide` INTEGER NOT NULL, "
                        + "`update_number` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room keeps its identity in the row with id 42. INSERT OR REPLACE keeps that a
                // single row even if table creation runs again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY + "')");
            }
            @Override public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `draw`");
            }
            @Override public void onCreate(SupportSQLiteDatabase db) { }
            @Override public void onOpen(SupportSQLiteDatabase db) {
                // The open database is stored and the tracker initialised on every open, before
                // DAO queries rely on change notifications.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
            @Override public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY, IDENTITY);
        // The factory from the configuration opens the file named by config.name ("draw.db" from
        // AppDatabase), and the callback above handles creation and opening.
        return config.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
                        .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only `draw` is tracked, so observed queries on that table re-run after writes through
        // this database.
        return new InvalidationTracker(this, "draw");
    }

    @Override
    public void clearAllTables() {
        // Room forbids this on the main thread. The delete runs inside a transaction, and
        // endTransaction in finally rolls it back if the delete throws.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `draw`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public DrawingDao drawingDao() {
        // Double-checked locking on the volatile field gives one DrawDaoImpl per database even
        // when several threads ask at once.
        if (drawingDao == null) {
            synchronized (this) {
                if (drawingDao == null) drawingDao = new DrawDaoImpl(this);
            }
        }
        return drawingDao;
    }
}
