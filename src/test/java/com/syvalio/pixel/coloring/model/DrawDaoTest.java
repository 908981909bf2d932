/*
 * Tests the drawing DAO against a new database in each test, since the app singletons are reset
 * before and after it. Rows are written and read through the worker thread with `onWorker`.
 * LiveData queries are checked with `latest`, which keeps idling the main looper until the query
 * emits. Most tests insert rows built by `drawing`, change some through `progress` or `update`,
 * and then compare row numbers in the order the DAO returns them.
 */
package com.syvalio.pixel.coloring.model;

import static com.syvalio.pixel.coloring.TestSupport.onWorker;
import static com.syvalio.pixel.coloring.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.lifecycle.LiveData;
import org.robolectric.RuntimeEnvironment;

import com.syvalio.pixel.coloring.AppDatabase;
import com.syvalio.pixel.coloring.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DrawDaoTest {

    private DrawingDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).drawingDao();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Only the number, the lock and hide flags and the update number change between calls. The
     * null id lets the database assign one, which tests read back with `getId`.
     */
    static Drawing drawing(long number, boolean locked, boolean hidden, int update) {
        return new Drawing(null, number, "picture " + number, 10, 1, 40, locked, hidden, update);
    }

    /**
     * The observer is added for good and never removed. A query that only ever emits null, such as
     * a lookup with no match, makes `waitFor` fail after its ten-second limit.
     */
    private static <T> T latest(LiveData<T> data) {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        waitFor(() -> value.get() != null);
        return value.get();
    }

    private static List<Long> numbers(List<Drawing> drawings) {
        List<Long> numbers = new ArrayList<>();
        for (Drawing d : drawings) numbers.add(d.getNumber());
        return numbers;
    }

    /** Stores a drawing's progress the way the drawing screen does: update rewrites the row. */
    private void progress(Drawing d, int colored, long time, boolean finished) {
        d.setColoredPixelCount(colored);
        d.setLastModified(time);
        d.setCompleted(finished);
        onWorker(() -> dao.update(d));
    }

    @Test
    public void insertAllStoresEveryFieldUnderItsColumn() {
        Drawing d = new Drawing(null, 7, "title", "Seven", new byte[] {1, 2}, 99L, true, "share.png", 11, 2, 12, 13, 14, true, true, 3);
        onWorker(() -> dao.insertAll(Arrays.asList(d)));
        Drawing stored = onWorker(() -> dao.getAllSync()).get(0);
        // Copies the generated id into the local object, so `equals` and `hashCode` compare every
        // other column.
        d.id = stored.getId();
        assertEquals(d, stored);
        assertEquals(d.hashCode(), stored.hashCode());
        assertArrayEquals(new byte[] {1, 2}, stored.getProgress());
        assertEquals(7L, latest(dao.observeByTitle("title")).getNumber());
    }

    @Test
    public void observeQueriesFilterAndOrder() {
        onWorker(() -> dao.insertAll(Arrays.asList(drawing(1, false, false, 0), drawing(3, false, false, 0),
                drawing(2, false, false, 0), drawing(4, false, false, 0))));
        List<Drawing> all = onWorker(() -> dao.getAllSync());
        // `getAllSync` returns rows by descending number, whatever the insert order (1, 3, 2, 4).
        // So index 0 is picture 4, index 1 is 3 and index 3 is 1.
        assertEquals(Arrays.asList(4L, 3L, 2L, 1L), numbers(all));
        // 4 is finished last, 1 started late, 3 started early; 2 untouched
        progress(all.get(0), 5, 400, true);
        progress(all.get(3), 2, 300, false);
        progress(all.get(1), 1, 200, false);

        // Expected orders after the progress calls: `observeIncomplete` drops the finished 4.
        // `observeWorks` keeps only touched rows, newest first by time (400, 300, 200).
        // `observeWorksIncompleteFirst` puts the unfinished 1 and 3 ahead of the finished 4.
        assertEquals(Arrays.asList(4L, 3L, 2L, 1L), numbers(latest(dao.observeRecent())));
        assertEquals(Arrays.asList(3L, 2L, 1L), numbers(latest(dao.observeIncomplete())));
        assertEquals(Arrays.asList(1L, 3L, 4L), numbers(latest(dao.observeWorksIncompleteFirst())));
        assertEquals(Arrays.asList(4L, 1L, 3L), numbers(latest(dao.observeWorks())));
        assertEquals(3L, latest(dao.observeById(all.get(1).getId())).getNumber());
    }

    @Test
    public void updateChangesTheStoredRowOnly() {
        onWorker(() -> dao.insertAll(Arrays.asList(drawing(1, false, false, 0))));
        Drawing stored = onWorker(() -> dao.getAllSync()).get(0);
        stored.setProgress(new byte[] {1, 0, 2});
        onWorker(() -> dao.update(stored));
        // This drawing was never inserted and has a null id. Updating it must neither add a row
        // nor touch the stored one.
        onWorker(() -> dao.update(drawing(9, false, false, 0)));

        List<Drawing> all = onWorker(() -> dao.getAllSync());
        assertEquals(1, all.size());
        assertArrayEquals(new byte[] {1, 0, 2}, all.get(0).getProgress());
    }

    @Test
    public void unlockByIdKeepsTheRow() {
        onWorker(() -> dao.insertAll(Arrays.asList(drawing(1, true, true, 0))));
        long id = onWorker(() -> dao.getAllSync()).get(0).getId();
        // Unlocking by id is expected to clear both the locked and the hidden flag on the same
        // row.
        onWorker(() -> dao.unlockById(id));

        Drawing unlocked = onWorker(() -> dao.getAllSync()).get(0);
        assertEquals(id, (long) unlocked.getId());
        assertFalse(unlocked.isLocked());
        assertFalse(unlocked.isHidden());
    }

    @Test
    public void updateCountIsTheHighestUpdateNumber() {
        // An empty table reports 0, not null. With updates 3, 7 and 5 the count is their maximum,
        // 7.
        assertEquals(0, (int) onWorker(() -> dao.getUpdateCount()));
        onWorker(() -> dao.insertAll(Arrays.asList(drawing(1, false, false, 3), drawing(2, false, false, 7),
                drawing(3, false, false, 5))));
        assertEquals(7, (int) onWorker(() -> dao.getUpdateCount()));
    }
}
