/*
 * Defines the single drawings table, creates it with its five indexes, and checks on open that an
 * existing table has the same columns and indexes. e builds the open-helper callback whose methods
 * create, drop, open and validate the schema, then hands it to the factory held in the
 * configuration. The identity hash written into the master table must equal the one passed to the
 * helper, and the column map in g must match the CREATE statement in a, so a schema change has to
 * update all three together. The DAO is created lazily and once per database instance, and one
 * migration object is supplied.
 */
package com.syvalio.pixel.coloring.core.database;

import android.content.Context;

import com.google.android.gms.internal.ads.yy;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import r1.f_2;
import r1.m_2;
import r1.t_2;
import r1.z_2;

import ta.i_2;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so a DAO published by one thread is fully visible to threads that read it outside
     * the lock in getDrawDao.
     */
    public volatile dao.DrawDao_Impl _drawDao;

    @Override
    public final m_2 d() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // Both maps are empty, so no views and no shadow tables are tracked alongside the drawings
        // table.
        return new m_2(this, hashMap, hashMap2, "drawings");
    }

    @Override
    public final x1.c_2 e(f_2 configuration) {
        z_2 openHelperCallback = new z_2(configuration, new z_2.a_2(4) {
            @Override
            public final void a(y1.c_2 db) {
                // The tags column has DEFAULT '' so rows that lack a value get an empty string.
                db.k("CREATE TABLE IF NOT EXISTS `drawings` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_id` INTEGER NOT NULL, `name` TEXT, `progress` BLOB NOT NULL, `item_name` TEXT NOT NULL, `last_update` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `share_file_name` TEXT, `level_of_difficulty` INTEGER NOT NULL, `pixel_count` INTEGER NOT NULL, `colored_pixel_count` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `hide` INTEGER NOT NULL, `update_number` INTEGER NOT NULL, `price` INTEGER NOT NULL, `reward` INTEGER NOT NULL, `tags` TEXT NOT NULL DEFAULT '')");
                // server_id carries the only unique index.
                db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_drawings_server_id` ON `drawings` (`server_id`)");
                db.k("CREATE INDEX IF NOT EXISTS `index_drawings_name` ON `drawings` (`name`)");
                db.k("CREATE INDEX IF NOT EXISTS `index_drawings_last_update` ON `drawings` (`last_update`)");
                db.k("CREATE INDEX IF NOT EXISTS `index_drawings_completed` ON `drawings` (`completed`)");
                db.k("CREATE INDEX IF NOT EXISTS `index_drawings_update_number` ON `drawings` (`update_number`)");
                db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c02d3e2f040b87dbad1448a3a21328ef')");
            }

            @Override
            public final void b(y1.c_2 db) {
                // Drops only the drawings table; the master table is left as it is.
                db.k("DROP TABLE IF EXISTS `drawings`");
                t_2 database = AppDatabase_Impl.this;
                List list = database.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        database.g.get(i).getClass();
                    }
                }
            }

            @Override
            public final void c(y1.c_2 db) {
                t_2 database = AppDatabase_Impl.this;
                List list = database.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        database.g.get(i).getClass();
                    }
                }
            }

            @Override
            public final void d(y1.c_2 db) {
                // The open database is stored before the registered callbacks run, so they can
                // already use it.
                AppDatabase_Impl.this.a = db;
                AppDatabase_Impl.this.n(db);
                List list = AppDatabase_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // Each registered callback receives the opened database in list order.
                        AppDatabase_Impl.this.g.get(i).a(db);
                    }
                }
            }

            @Override
            public final void e() {
            }

            @Override
            public final void f(y1.c_2 db) {
                // Runs on the database before validation.
                yy.g(db);
            }

            @Override
            public final z_2.b_2 g(y1.c_2 db) {
                // Seventeen columns, one per column in the CREATE statement in a; _id is the only
                // entry with 1 as its first argument and the only one allowed to be null.
                HashMap hashMap = new HashMap(17);
                hashMap.put("_id", new v1.a_2.a_3(1, 1, "_id", "INTEGER", null, false));
                hashMap.put("server_id", new v1.a_2.a_3(0, 1, "server_id", "INTEGER", null, true));
                hashMap.put("name", new v1.a_2.a_3(0, 1, "name", "TEXT", null, false));
                hashMap.put("progress", new v1.a_2.a_3(0, 1, "progress", "BLOB", null, true));
                hashMap.put("item_name", new v1.a_2.a_3(0, 1, "item_name", "TEXT", null, true));
                hashMap.put("last_update", new v1.a_2.a_3(0, 1, "last_update", "INTEGER", null, true));
                hashMap.put("completed", new v1.a_2.a_3(0, 1, "completed", "INTEGER", null, true));
                hashMap.put("share_file_name", new v1.a_2.a_3(0, 1, "share_file_name", "TEXT", null, false));
                hashMap.put("level_of_difficulty", new v1.a_2.a_3(0, 1, "level_of_difficulty", "INTEGER", null, true));
                hashMap.put("pixel_count", new v1.a_2.a_3(0, 1, "pixel_count", "INTEGER", null, true));
                hashMap.put("colored_pixel_count", new v1.a_2.a_3(0, 1, "colored_pixel_count", "INTEGER", null, true));
                hashMap.put("locked", new v1.a_2.a_3(0, 1, "locked", "INTEGER", null, true));
                hashMap.put("hide", new v1.a_2.a_3(0, 1, "hide", "INTEGER", null, true));
                hashMap.put("update_number", new v1.a_2.a_3(0, 1, "update_number", "INTEGER", null, true));
                hashMap.put("price", new v1.a_2.a_3(0, 1, "price", "INTEGER", null, true));
                hashMap.put("reward", new v1.a_2.a_3(0, 1, "reward", "INTEGER", null, true));
                // The default must be written as "''" so it equals the DEFAULT '' read back from
                // the table.
                hashMap.put("tags", new v1.a_2.a_3(0, 1, "tags", "TEXT", "''", true));
                // Empty because the drawings table declares no foreign keys.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(5);
                hashSet2.add(new v1.a_2.d_2("index_drawings_server_id", true, Arrays.asList("server_id"), Arrays.asList("ASC")));
                hashSet2.add(new v1.a_2.d_2("index_drawings_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
                hashSet2.add(new v1.a_2.d_2("index_drawings_last_update", false, Arrays.asList("last_update"), Arrays.asList("ASC")));
                hashSet2.add(new v1.a_2.d_2("index_drawings_completed", false, Arrays.asList("completed"), Arrays.asList("ASC")));
                hashSet2.add(new v1.a_2.d_2("index_drawings_update_number", false, Arrays.asList("update_number"), Arrays.asList("ASC")));
                v1.a_2 expected = new v1.a_2("drawings", hashMap, hashSet, hashSet2);
                v1.a_2 existing = v1.a_2.a(db, "drawings");
                // When it matches, the check passes with no message; on a mismatch the message
                // shows both the expected and the found layout.
                if (expected.equals(existing)) {
                    return new z_2.b_2(null, true);
                }
                return new z_2.b_2("drawings(com.syvalio.pixel.coloring.core.database.model.DrawingEntity).\n Expected:\n" + expected + "\n Found:\n" + existing, false);
            }
        }, "c02d3e2f040b87dbad1448a3a21328ef", "b8c24312e5172b87b0e4a3c4635698b1");
        Context context = configuration.a;
        i_2.e(context, "context");
        // The callback built above is what the helper calls while it creates, opens and checks the
        // database.
        x1.c_2.b_2 helperConfig = new x1.c_2.b_2(context, configuration.b, openHelperCallback, false);
        return configuration.c.a(helperConfig);
    }
    @Override
    public final List g(LinkedHashMap linkedHashMap) {
        // The map argument is ignored, and the one migration is returned on every call.
        return Arrays.asList(new s1.a_2[] {new com.syvalio.pixel.coloring.core.database.AppDatabaseMigration()});
    }

    @Override
    public final Set<Class<Object>> i() {
        return new HashSet();
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> j() {
        HashMap hashMap = new HashMap();
        // DrawDao maps to an empty list of extra classes.
        hashMap.put(dao.DrawDao.class, Collections.emptyList());
        return hashMap;
    }
    @Override
    public final dao.DrawDao getDrawDao() {
        dao.DrawDao_Impl drawDao;
        // Fast path without locking once the DAO exists.
        if (this._drawDao != null) {
            return this._drawDao;
        }
        synchronized (this) {
            // Checked again inside the lock so two threads that both saw null do not create two
            // DAOs.
            if (this._drawDao == null) {
                this._drawDao = new dao.DrawDao_Impl(this);
            }
            drawDao = this._drawDao;
        }
        return drawDao;
    }
}
