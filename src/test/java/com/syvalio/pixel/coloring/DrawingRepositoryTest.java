/*
 * Robolectric tests of DrawingRepository importing pictures into the `draw` table. loadTemplates
 * reads data.csv, and loadUpdates reads update_index.txt plus UPD files, both from the folder
 * named by the storage.dir property. Tests either use the sample storage the build provides or
 * write their own files with storage(), then start an import and poll the table until the expected
 * rows appear. Singletons are reset before and after each test so every test opens a fresh
 * database and repository, and tearDown restores the sample path.
 */
package com.syvalio.pixel.coloring;

import static com.syvalio.pixel.coloring.TestSupport.onWorker;
import static com.syvalio.pixel.coloring.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.syvalio.pixel.coloring.model.Drawing;
import com.syvalio.pixel.coloring.model.DrawingDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrawingRepositoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read once at construction so tearDown can put back the build's sample storage after a test
     * redirects it.
     */
    private final String sampleStorage = System.getProperty("storage.dir");
    private DrawingDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).drawingDao();
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("storage.dir", sampleStorage);
        TestSupport.resetSingletons();
    }

    private DrawingRepository repository() {
        return DrawingRepository.getInstance(AppDatabase.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Points the storage stand-in at a folder of its own holding these objects. */
    private void storage(String... namesAndContents) throws Exception {
        // Arguments come in name and content pairs, each written under templates/ in the temporary
        // folder.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            File file = new File(folder.getRoot(), "templates/" + namesAndContents[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("storage.dir", folder.getRoot().getPath());
    }

    private Map<Long, Drawing> rows() {
        Map<Long, Drawing> rows = new HashMap<>();
        // Keyed by picture number, not row id. DAO calls go through onWorker because Room rejects
        // main-thread queries.
        for (Drawing d : onWorker(() -> dao.getAllSync())) rows.put(d.getNumber(), d);
        return rows;
    }

    private void waitForRows(int count) {
        waitFor(() -> rows().size() == count);
    }

    @Test
    public void loadTemplatesImportsTheSampleList() {
        repository().loadTemplates();
        // The import runs asynchronously, so the test polls until all five sample rows are
        // present.
        waitForRows(5);

        Map<Long, Drawing> rows = rows();
        assertEquals("Heart", rows.get(1L).getItemName());
        assertTrue(rows.get(3L).isLocked());
        assertTrue(rows.get(4L).isHidden());
        assertFalse(rows.get(1L).isLocked() || rows.get(1L).isHidden());
        assertEquals(0, rows.get(5L).getRating());
        assertEquals(5, rows.get(1L).getRating());
    }

    @Test
    public void flagsAreSetOnlyByOne() throws Exception {
        // Empty fields come back as zero, and a 2 in the flag fields leaves both flags off; only 1
        // sets them, as picture 8 shows.
        storage("data.csv", "header\n7;Seven;;;;2;2;0\n8;Eight;1;2;3;1;1;4\n");
        repository().loadTemplates();
        waitForRows(2);

        Drawing seven = rows().get(7L);
        assertFalse(seven.isLocked() || seven.isHidden());
        assertEquals(0, seven.getSizeLevel() + seven.getCategory() + seven.getRating());
        Drawing eight = rows().get(8L);
        assertTrue(eight.isLocked() && eight.isHidden());
        assertEquals(4, eight.getVersion());
    }

    @Test
    public void secondImportKeepsTheStoredIdAndProgress() throws Exception {
        storage("data.csv", "header\n1;Heart;5;1;1;1;0;0\n2;Cat;5;1;1;0;0;0\n");
        repository().loadTemplates();
        waitForRows(2);
        Drawing heart = rows().get(1L);
        heart.setProgress(new byte[] {1, 1, 0});
        heart.setColoredPixelCount(2);
        heart.setCompleted(true);
        heart.setShareFileName("0000001.png");
        // Progress, the coloured count, completion and the share name are stored so the second
        // import can be checked for keeping them.
        onWorker(() -> dao.update(heart));

        storage("data.csv", "header\n1;Big heart;5;1;1;1;0;0\n2;Cat;5;1;1;0;0;0\n");
        repository().loadTemplates();
        // The row count stays at two, so the test waits for the renamed item instead.
        waitFor(() -> "Big heart".equals(rows().get(1L).getItemName()));

        Drawing again = rows().get(1L);
        assertEquals(2, rows().size());
        assertEquals(heart.getId(), again.getId());
        assertArrayEquals(new byte[] {1, 1, 0}, again.getProgress());
        assertEquals(2, again.getColoredPixelCount());
        assertTrue(again.isCompleted());
        assertEquals("0000001.png", again.getShareFileName());
    }

    @Test
    public void loadUpdatesFetchesTheSampleUpdate() {
        repository().loadUpdates();
        waitForRows(1);
        assertEquals("Flower", rows().get(6L).getItemName());
    }

    @Test
    public void loadUpdatesFetchesOnlyFilesAfterTheStoredMaximum() throws Exception {
        // The index says 3 and the stored maximum version is 2 from picture 10, so only UPD0000003
        // should be fetched.
        storage("update_index.txt", "3", "UPD0000002.csv", "header\n20;Old;1;1;1;0;0;2\n",
                "UPD0000003.csv", "header\n30;New;1;1;1;0;0;3\n");
        onWorker(() -> dao.insertAll(Arrays.asList(new Drawing(null, 10, "Ten", 1, 1, 1, false, false, 2))));
        repository().loadUpdates();
        waitFor(() -> rows().containsKey(30L));
        // Gives any remaining import work time to finish, so a late insert of picture 20 would be
        // caught.
        TestSupport.settle();

        List<Drawing> all = onWorker(() -> dao.getAllSync());
        // The two rows are picture 10 and picture 30.
        assertEquals(2, all.size());
        assertFalse(rows().containsKey(20L));
    }

    @Test
    public void anUpdateIndexEndingInANewlineIsRead() throws Exception {
        // The trailing newline has to be trimmed for the index to read as 1.
        storage("update_index.txt", "1\n", "UPD0000001.csv", "header\n10;Ten;1;1;1;0;0;1\n");
        repository().loadUpdates();
        waitForRows(1);
        assertEquals("Ten", rows().get(10L).getItemName());
    }
}
