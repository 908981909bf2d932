/*
 * Maps Drawing objects to rows of the `draw` table and back, on top of a RoomDatabase. Writes go
 * through pieces built once in the constructor: a replacing insert adapter for insertAll, an
 * update adapter keyed on `_id` for update, and a shared reset statement that unlockById reuses on
 * each call. Each of those three write methods runs inside its own transaction, so a write either
 * commits whole or rolls back. Reads come in two forms. The observe methods return LiveData whose
 * query re-runs through the invalidation tracker when the Draw table is reported changed, while
 * getAllSync and getUpdateCount query once on the calling thread. Every read that returns drawings
 * uses the same sixteen-column decode, so the bind positions, the column strings and the
 * constructor argument order must be changed together.
 */
package com.syvalio.pixel.coloring.model;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO over the `draw` table. Most Drawing fields are named after their columns; number maps
 * to `server_id`, title to `name`, lastModified to `last_update`, sizeLevel to
 * `level_of_difficulty` and version to `update_number`. Every bind and read below must keep that
 * same pairing.
 */
public final class DrawDaoImpl implements DrawingDao {
  /**
   * Shared by every adapter, statement and query in this class. The write methods open and close
   * their transactions on it, and the LiveData queries get their invalidation tracker from it.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertAll. Its query is INSERT OR REPLACE, so an item that clashes with an
   * existing row on a unique column replaces that row instead of making the insert fail.
   */
  private final EntityInsertionAdapter<Drawing> __insertionAdapterOfDrawing;

  /**
   * Used only by update. Its bind fills seventeen positions: the sixteen SET values, followed by
   * the `_id` for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<Drawing> __updateAdapterOfDrawing;

  /**
   * Holds the reset query for unlockById. Every acquire must be paired with a release, as
   * unlockById does in its finally block, so that the next call can reuse the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfReset;

  /**
   * Builds the adapters and the shared statement once and keeps them in final fields. Every later
   * call on this instance reuses them rather than compiling new SQL.
   */
  public DrawDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Created but never kept; inserts go through the replacing adapter below.
    new EntityInsertionAdapter<Drawing>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, Drawing value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        stmt.bindLong(2, value.number);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.progress == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.progress);
        }
        if (value.itemName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.itemName);
        }
        stmt.bindLong(6, value.lastModified);
        final int _tmp;
        _tmp = value.completed ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.shareFileName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.shareFileName);
        }
        stmt.bindLong(9, value.rating);
        stmt.bindLong(10, value.sizeLevel);
        stmt.bindLong(11, value.pixelCount);
        stmt.bindLong(12, value.coloredPixelCount);
        stmt.bindLong(13, value.category);
        final int _tmp_1;
        _tmp_1 = value.locked ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hidden ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        stmt.bindLong(16, value.version);
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `draw` (`_id`,`server_id`,`name`,`progress`,`item_name`,`last_update`,`completed`,`share_file_name`,`rating`,`level_of_difficulty`,`pixel_count`,`colored_pixel_count`,`category`,`locked`,`hide`,`update_number`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfDrawing = new EntityInsertionAdapter<Drawing>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, Drawing value) {
        // Bind positions 1 to 16 follow the column list in createQuery below, so `_id` is position
        // 1 and `update_number` is 16. Reordering either the columns or these binds without the
        // other would store values in the wrong columns.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // number, lastModified and the int fields are primitives, so they are bound directly with
        // no null branch. id, title, progress, itemName and shareFileName are the only values this
        // bind can write as NULL.
        stmt.bindLong(2, value.number);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.progress == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.progress);
        }
        if (value.itemName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.itemName);
        }
        stmt.bindLong(6, value.lastModified);
        final int _tmp;
        // Booleans are written as 1 for true and 0 for false. The reads below turn any nonzero
        // value back into true, so a stored 2 would also read as true.
        _tmp = value.completed ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.shareFileName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.shareFileName);
        }
        stmt.bindLong(9, value.rating);
        // Position 10 is the `level_of_difficulty` column and receives sizeLevel.
        stmt.bindLong(10, value.sizeLevel);
        stmt.bindLong(11, value.pixelCount);
        // Position 12, `colored_pixel_count`, is the column the two works queries filter on. An
        // item inserted with coloredPixelCount 0 stays out of observeWorks and
        // observeWorksIncompleteFirst until an update stores a positive count.
        stmt.bindLong(12, value.coloredPixelCount);
        stmt.bindLong(13, value.category);
        final int _tmp_1;
        _tmp_1 = value.locked ? 1 : 0;
        // locked (position 14) and hidden (position 15, the `hide` column) are the two flags that
        // unlockById later sets back to 0.
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hidden ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // version lands in `update_number`, the column whose maximum getUpdateCount returns.
        stmt.bindLong(16, value.version);
      }

      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that clashes on a unique column and then inserts the new one,
        // so the stored row takes every value from the item, NULLs included. If `_id` is the
        // table's key, two items in one insertAll call that share an id end with the second item's
        // values in that row.
        return "INSERT OR REPLACE INTO `draw` (`_id`,`server_id`,`name`,`progress`,`item_name`,`last_update`,`completed`,`share_file_name`,`rating`,`level_of_difficulty`,`pixel_count`,`colored_pixel_count`,`category`,`locked`,`hide`,`update_number`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Used by update. It rewrites every column of the row whose `_id` matches the item. A row with
    // no match is left unchanged and nothing new is added.
    this.__updateAdapterOfDrawing = new EntityDeletionOrUpdateAdapter<Drawing>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, Drawing value) {
        // Positions 1 to 16 bind the same values in the same order as the insert adapter, so the
        // two binds must be edited together.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        stmt.bindLong(2, value.number);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.progress == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.progress);
        }
        if (value.itemName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.itemName);
        }
        stmt.bindLong(6, value.lastModified);
        final int _tmp;
        _tmp = value.completed ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.shareFileName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.shareFileName);
        }
        // From here to position 16 the values match the insert bind exactly. Only the trailing
        // WHERE value that follows is new.
        stmt.bindLong(9, value.rating);
        stmt.bindLong(10, value.sizeLevel);
        stmt.bindLong(11, value.pixelCount);
        stmt.bindLong(12, value.coloredPixelCount);
        stmt.bindLong(13, value.category);
        final int _tmp_1;
        _tmp_1 = value.locked ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hidden ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        stmt.bindLong(16, value.version);
        // Position 17 fills the WHERE `_id` = ? placeholder. A null id binds NULL, and `_id` =
        // NULL is never true in SQL, which is why such an item matches no row.
        if (value.id == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.id);
        }
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. update then skips setTransactionSuccessful,
        // so endTransaction rolls the change back. `_id` is also in the SET list, bound to the
        // same id the row was found by, so the row keeps its id.
        return "UPDATE OR ABORT `draw` SET `_id` = ?,`server_id` = ?,`name` = ?,`progress` = ?,`item_name` = ?,`last_update` = ?,`completed` = ?,`share_file_name` = ?,`rating` = ?,`level_of_difficulty` = ?,`pixel_count` = ?,`colored_pixel_count` = ?,`category` = ?,`locked` = ?,`hide` = ?,`update_number` = ? WHERE `_id` = ?";
      }
    };
    // Resets only the two flags of one row. Every other column, including completed, progress and
    // `colored_pixel_count`, is left as it is.
    this.__preparedStmtOfReset = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite compares table names without regard to case, so Draw here names the same table as
        // `draw` in the adapters.
        final String _query = "UPDATE Draw SET locked = 0, hide = 0 WHERE _id = ?";
        return _query;
      }
    };
  }

  /**
   * Emits the first row whose `name` equals title, or null when none matches. The statement is
   * bound once here and reused by every recomputation, so the title is fixed for the life of the
   * returned LiveData; following another title needs a new call. With no ORDER BY, SQLite decides
   * which row comes first when several share a name.
   */
  @Override
  public LiveData<Drawing> observeByTitle(final String title) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Draw WHERE name = ?", 1);
    int _argIndex = 1;
    // A null title binds NULL, and `name` = NULL matches no row, so in that case the LiveData only
    // ever emits null.
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    // The callable runs when the LiveData is active and again after the tracker reports a change
    // to Draw. The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Draw"}, false, new Callable<Drawing>() {
      @Override
      public Drawing call() {
        // Each run opens a fresh cursor from the same bound statement. The cursor is closed in
        // finally, while the statement stays open for later runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, and getColumnIndexOrThrow throws
          // when a column is missing from the result. Renaming a column therefore breaks these
          // reads until these strings are updated as well.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "share_file_name");
          final int _cursorIndexOfPixelWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfSizeLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level_of_difficulty");
          final int _cursorIndexOfPixelHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_count");
          final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_pixel_count");
          final int _cursorIndexOfCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "update_number");
          final Drawing _result;
          // Only the first row is read. An empty result gives null, and observers must handle that
          // value.
          if (_cursor.moveToFirst()) {
            final Long _tmpId;
            // `_id` goes into a nullable Long and is checked for NULL first, because getLong
            // returns a primitive and has no way to report a NULL.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpNumber;
            _tmpNumber = _cursor.getLong(_cursorIndexOfNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final byte[] _tmpThumbnail;
            _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final boolean _tmpCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _tmpCompleted = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final int _tmpPixelWidth;
            // The local names in this block do not follow the columns; go by the string passed to
            // getColumnIndexOrThrow. This one holds `rating`, and the next four hold
            // `level_of_difficulty`, `pixel_count`, `colored_pixel_count` and `category`, in that
            // order.
            _tmpPixelWidth = _cursor.getInt(_cursorIndexOfPixelWidth);
            final int _tmpSizeLevel;
            _tmpSizeLevel = _cursor.getInt(_cursorIndexOfSizeLevel);
            final int _tmpPixelHeight;
            _tmpPixelHeight = _cursor.getInt(_cursorIndexOfPixelHeight);
            final int _tmpColorCount;
            _tmpColorCount = _cursor.getInt(_cursorIndexOfColorCount);
            final int _tmpCellCount;
            _tmpCellCount = _cursor.getInt(_cursorIndexOfCellCount);
            final boolean _tmpLocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_1 != 0;
            final boolean _tmpPublished;
            final int _tmp_2;
            // _tmpPublished is filled from the `hide` column, the same column the adapters write
            // hidden into.
            _tmp_2 = _cursor.getInt(_cursorIndexOfPublished);
            _tmpPublished = _tmp_2 != 0;
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            // The constructor takes itemName before progress, which is the reverse of the column
            // order. Keep this argument order if the constructor changes.
            _result = new Drawing(_tmpId,_tmpNumber,_tmpTitle,_tmpPath,_tmpThumbnail,_tmpLastModified,_tmpCompleted,_tmpSource,_tmpPixelWidth,_tmpSizeLevel,_tmpPixelHeight,_tmpColorCount,_tmpCellCount,_tmpLocked,_tmpPublished,_tmpVersion);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement back to Room's pool only when the garbage collector finalizes the
      // callable, because every recomputation before that still needs the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits every row whose completed value is 0, highest server_id first, with `_id` ascending
   * breaking ties. For example, rows (server_id 9, _id 2), (5, 1) and (9, 1) come out as (9, 1),
   * (9, 2), (5, 1). A row whose completed holds any other value, including NULL, is left out.
   */
  @Override
  public LiveData<List<Drawing>> observeIncomplete() {
    final String _sql = "SELECT * FROM Draw WHERE completed = 0 ORDER BY server_id DESC, _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Draw"}, false, new Callable<List<Drawing>>() {
      @Override
      public List<Drawing> call() {
        // Re-runs after each reported change to Draw, so a drawing drops out of this list on the
        // first write that stores its completed flag as nonzero.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "share_file_name");
          final int _cursorIndexOfPixelWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfSizeLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level_of_difficulty");
          final int _cursorIndexOfPixelHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_count");
          final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_pixel_count");
          final int _cursorIndexOfCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "update_number");
          // Sized to the row count up front. No matching rows gives an empty list, never null.
          final List<Drawing> _result = new ArrayList<Drawing>(_cursor.getCount());
          // moveToNext starts from before the first row, so each row is read once, in the order
          // the query sorted them.
          while(_cursor.moveToNext()) {
            final Drawing _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpNumber;
            _tmpNumber = _cursor.getLong(_cursorIndexOfNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final byte[] _tmpThumbnail;
            _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final boolean _tmpCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _tmpCompleted = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final int _tmpPixelWidth;
            _tmpPixelWidth = _cursor.getInt(_cursorIndexOfPixelWidth);
            final int _tmpSizeLevel;
            _tmpSizeLevel = _cursor.getInt(_cursorIndexOfSizeLevel);
            final int _tmpPixelHeight;
            _tmpPixelHeight = _cursor.getInt(_cursorIndexOfPixelHeight);
            final int _tmpColorCount;
            _tmpColorCount = _cursor.getInt(_cursorIndexOfColorCount);
            final int _tmpCellCount;
            _tmpCellCount = _cursor.getInt(_cursorIndexOfCellCount);
            final boolean _tmpLocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_1 != 0;
            final boolean _tmpPublished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPublished);
            _tmpPublished = _tmp_2 != 0;
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item = new Drawing(_tmpId,_tmpNumber,_tmpTitle,_tmpPath,_tmpThumbnail,_tmpLastModified,_tmpCompleted,_tmpSource,_tmpPixelWidth,_tmpSizeLevel,_tmpPixelHeight,_tmpColorCount,_tmpCellCount,_tmpLocked,_tmpPublished,_tmpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same release rule as in observeByTitle: the unbound statement is kept until the callable
      // itself is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Writes every item inside one transaction. If any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back the whole batch. An empty list commits with no change.
   */
  @Override
  public void insertAll(final List<Drawing> items) {
    // Room's guard against running this blocking write inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Items are inserted in list order, so under OR REPLACE a later item wins over an earlier
      // one it clashes with.
      __insertionAdapterOfDrawing.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Emits all rows, highest server_id first. There is no second sort key, so SQLite decides the
   * order of rows that share a server_id.
   */
  @Override
  public LiveData<List<Drawing>> observeRecent() {
    final String _sql = "SELECT * FROM Draw ORDER BY server_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Draw"}, false, new Callable<List<Drawing>>() {
      @Override
      public List<Drawing> call() {
        // Runs the unfiltered query again after each reported change to Draw. Each emission is a
        // newly built list of newly built Drawing objects.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "share_file_name");
          final int _cursorIndexOfPixelWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfSizeLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level_of_difficulty");
          final int _cursorIndexOfPixelHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_count");
          final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_pixel_count");
          final int _cursorIndexOfCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "update_number");
          // An empty table gives an empty list.
          final List<Drawing> _result = new ArrayList<Drawing>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Drawing _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpNumber;
            _tmpNumber = _cursor.getLong(_cursorIndexOfNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final byte[] _tmpThumbnail;
            _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final boolean _tmpCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _tmpCompleted = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final int _tmpPixelWidth;
            _tmpPixelWidth = _cursor.getInt(_cursorIndexOfPixelWidth);
            final int _tmpSizeLevel;
            _tmpSizeLevel = _cursor.getInt(_cursorIndexOfSizeLevel);
            final int _tmpPixelHeight;
            _tmpPixelHeight = _cursor.getInt(_cursorIndexOfPixelHeight);
            final int _tmpColorCount;
            _tmpColorCount = _cursor.getInt(_cursorIndexOfColorCount);
            final int _tmpCellCount;
            _tmpCellCount = _cursor.getInt(_cursorIndexOfCellCount);
            final boolean _tmpLocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_1 != 0;
            final boolean _tmpPublished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPublished);
            _tmpPublished = _tmp_2 != 0;
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item = new Drawing(_tmpId,_tmpNumber,_tmpTitle,_tmpPath,_tmpThumbnail,_tmpLastModified,_tmpCompleted,_tmpSource,_tmpPixelWidth,_tmpSizeLevel,_tmpPixelHeight,_tmpColorCount,_tmpCellCount,_tmpLocked,_tmpPublished,_tmpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same rows and order as observeRecent, but read once on the calling thread, which blocks until
   * every row has been decoded.
   */
  @Override
  public List<Drawing> getAllSync() {
    final String _sql = "SELECT * FROM Draw ORDER BY server_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The statement serves only this call, so it is released in finally together with the cursor.
    // The LiveData queries instead keep theirs until finalization.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "share_file_name");
      final int _cursorIndexOfPixelWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfSizeLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level_of_difficulty");
      final int _cursorIndexOfPixelHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_count");
      final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_pixel_count");
      final int _cursorIndexOfCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "update_number");
      // An empty table returns an empty list, not null.
      final List<Drawing> _result = new ArrayList<Drawing>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Drawing _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpNumber;
        _tmpNumber = _cursor.getLong(_cursorIndexOfNumber);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final byte[] _tmpThumbnail;
        _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        final boolean _tmpCompleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompleted);
        _tmpCompleted = _tmp != 0;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final int _tmpPixelWidth;
        _tmpPixelWidth = _cursor.getInt(_cursorIndexOfPixelWidth);
        final int _tmpSizeLevel;
        _tmpSizeLevel = _cursor.getInt(_cursorIndexOfSizeLevel);
        final int _tmpPixelHeight;
        _tmpPixelHeight = _cursor.getInt(_cursorIndexOfPixelHeight);
        final int _tmpColorCount;
        _tmpColorCount = _cursor.getInt(_cursorIndexOfColorCount);
        final int _tmpCellCount;
        _tmpCellCount = _cursor.getInt(_cursorIndexOfCellCount);
        final boolean _tmpLocked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        _tmpLocked = _tmp_1 != 0;
        final boolean _tmpPublished;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPublished);
        _tmpPublished = _tmp_2 != 0;
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        _item = new Drawing(_tmpId,_tmpNumber,_tmpTitle,_tmpPath,_tmpThumbnail,_tmpLastModified,_tmpCompleted,_tmpSource,_tmpPixelWidth,_tmpSizeLevel,_tmpPixelHeight,_tmpColorCount,_tmpCellCount,_tmpLocked,_tmpPublished,_tmpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows with completed 0 come before rows with completed 1. Within each group the newest
   * `last_update` comes first, then the lowest server_id. For example, (completed 1, last_update
   * 50), (0, 10) and (0, 30) are emitted as (0, 30), (0, 10), (1, 50).
   */
  @Override
  public LiveData<List<Drawing>> observeWorksIncompleteFirst() {
    // `colored_pixel_count` holds the field coloredPixelCount. A value of 0 or below keeps a row out of
    // this list.
    final String _sql = "SELECT * FROM Draw WHERE colored_pixel_count > 0 ORDER BY completed ASC, last_update DESC, server_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Draw"}, false, new Callable<List<Drawing>>() {
      @Override
      public List<Drawing> call() {
        // The filter reads `colored_pixel_count`, so a drawing joins this list on the first write
        // that stores a positive count for it, with no other call needed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "share_file_name");
          final int _cursorIndexOfPixelWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfSizeLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level_of_difficulty");
          final int _cursorIndexOfPixelHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_count");
          final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_pixel_count");
          final int _cursorIndexOfCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "update_number");
          // If every row has `colored_pixel_count` at 0 or below, the result is an empty list, not
          // null.
          final List<Drawing> _result = new ArrayList<Drawing>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Drawing _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpNumber;
            _tmpNumber = _cursor.getLong(_cursorIndexOfNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final byte[] _tmpThumbnail;
            _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final boolean _tmpCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _tmpCompleted = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final int _tmpPixelWidth;
            _tmpPixelWidth = _cursor.getInt(_cursorIndexOfPixelWidth);
            final int _tmpSizeLevel;
            _tmpSizeLevel = _cursor.getInt(_cursorIndexOfSizeLevel);
            final int _tmpPixelHeight;
            _tmpPixelHeight = _cursor.getInt(_cursorIndexOfPixelHeight);
            final int _tmpColorCount;
            _tmpColorCount = _cursor.getInt(_cursorIndexOfColorCount);
            final int _tmpCellCount;
            _tmpCellCount = _cursor.getInt(_cursorIndexOfCellCount);
            final boolean _tmpLocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_1 != 0;
            final boolean _tmpPublished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPublished);
            _tmpPublished = _tmp_2 != 0;
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item = new Drawing(_tmpId,_tmpNumber,_tmpTitle,_tmpPath,_tmpThumbnail,_tmpLastModified,_tmpCompleted,_tmpSource,_tmpPixelWidth,_tmpSizeLevel,_tmpPixelHeight,_tmpColorCount,_tmpCellCount,_tmpLocked,_tmpPublished,_tmpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same filter as observeWorksIncompleteFirst, but ordered purely by recency, with no grouping on `completed`.
   */
  @Override
  public LiveData<List<Drawing>> observeWorks() {
    // Rows that tie on `last_update` fall back to server_id ascending. For example, two rows both
    // at last_update 40 with server_ids 7 and 3 come out as 3, then 7.
    final String _sql = "SELECT * FROM Draw WHERE colored_pixel_count > 0 ORDER BY last_update DESC, server_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Draw"}, false, new Callable<List<Drawing>>() {
      @Override
      public List<Drawing> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "share_file_name");
          final int _cursorIndexOfPixelWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfSizeLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level_of_difficulty");
          final int _cursorIndexOfPixelHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_count");
          final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_pixel_count");
          final int _cursorIndexOfCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "update_number");
          // Pre-sized to the row count; no matching rows gives an empty list.
          final List<Drawing> _result = new ArrayList<Drawing>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Drawing _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpNumber;
            _tmpNumber = _cursor.getLong(_cursorIndexOfNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final byte[] _tmpThumbnail;
            _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final boolean _tmpCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _tmpCompleted = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final int _tmpPixelWidth;
            _tmpPixelWidth = _cursor.getInt(_cursorIndexOfPixelWidth);
            final int _tmpSizeLevel;
            _tmpSizeLevel = _cursor.getInt(_cursorIndexOfSizeLevel);
            final int _tmpPixelHeight;
            _tmpPixelHeight = _cursor.getInt(_cursorIndexOfPixelHeight);
            final int _tmpColorCount;
            _tmpColorCount = _cursor.getInt(_cursorIndexOfColorCount);
            final int _tmpCellCount;
            _tmpCellCount = _cursor.getInt(_cursorIndexOfCellCount);
            final boolean _tmpLocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_1 != 0;
            final boolean _tmpPublished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPublished);
            _tmpPublished = _tmp_2 != 0;
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item = new Drawing(_tmpId,_tmpNumber,_tmpTitle,_tmpPath,_tmpThumbnail,_tmpLastModified,_tmpCompleted,_tmpSource,_tmpPixelWidth,_tmpSizeLevel,_tmpPixelHeight,_tmpColorCount,_tmpCellCount,_tmpLocked,_tmpPublished,_tmpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * An item whose id is null, or not yet stored, changes no row, and the call still commits
   * without error.
   */
  @Override
  public void update(final Drawing item) {
    // Room's guard against a blocking write inside a suspending transaction, then a transaction
    // around the single update.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, and that count is not passed back, so callers
      // cannot tell whether the item matched a row.
      __updateAdapterOfDrawing.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets locked and hide to 0 for the row with this `_id`. An id with no row changes nothing and
   * raises no error.
   */
  @Override
  public void unlockById(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It is given back with release in finally,
    // so that a throwing update does not keep it from later calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfReset.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows changed; that count is not used here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfReset.release(_stmt);
    }
  }

  /**
   * Returns the largest `update_number`. For example, stored values 3, 7 and 5 give 7.
   */
  @Override
  public int getUpdateCount() {
    // MAX is an aggregate with no GROUP BY, so SQLite returns one row even for an empty table, and
    // that row holds NULL. On an empty table the result is whatever getInt gives for that NULL.
    final String _sql = "SELECT MAX(update_number) FROM Draw";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 is the only column in the result, the MAX value.
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Emits the row with this `_id`, or null when none exists. The query re-runs after each reported
   * change to Draw, so deleting the row later makes the LiveData emit null.
   */
  @Override
  public LiveData<Drawing> observeById(final long id) {
    final String _sql = "SELECT * FROM Draw WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once when the LiveData is made, and every recomputation reuses this binding.
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Draw"}, false, new Callable<Drawing>() {
      @Override
      public Drawing call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "share_file_name");
          final int _cursorIndexOfPixelWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfSizeLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level_of_difficulty");
          final int _cursorIndexOfPixelHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_count");
          final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_pixel_count");
          final int _cursorIndexOfCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "update_number");
          final Drawing _result;
          // Only the first row is read, and no row gives null.
          if (_cursor.moveToFirst()) {
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpNumber;
            _tmpNumber = _cursor.getLong(_cursorIndexOfNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final byte[] _tmpThumbnail;
            _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final boolean _tmpCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _tmpCompleted = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final int _tmpPixelWidth;
            _tmpPixelWidth = _cursor.getInt(_cursorIndexOfPixelWidth);
            final int _tmpSizeLevel;
            _tmpSizeLevel = _cursor.getInt(_cursorIndexOfSizeLevel);
            final int _tmpPixelHeight;
            _tmpPixelHeight = _cursor.getInt(_cursorIndexOfPixelHeight);
            final int _tmpColorCount;
            _tmpColorCount = _cursor.getInt(_cursorIndexOfColorCount);
            final int _tmpCellCount;
            _tmpCellCount = _cursor.getInt(_cursorIndexOfCellCount);
            final boolean _tmpLocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_1 != 0;
            final boolean _tmpPublished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPublished);
            _tmpPublished = _tmp_2 != 0;
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _result = new Drawing(_tmpId,_tmpNumber,_tmpTitle,_tmpPath,_tmpThumbnail,_tmpLastModified,_tmpCompleted,_tmpSource,_tmpPixelWidth,_tmpSizeLevel,_tmpPixelHeight,_tmpColorCount,_tmpCellCount,_tmpLocked,_tmpPublished,_tmpVersion);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
