/*
 * Checks the storage rules of the favourites database and its file helpers against a fresh app
 * under Robolectric. Each test gets its own opened TabDatabase, which is closed after the test.
 * The database tests cover partial updates, deletes that also remove stored files, sorting, the
 * server flags and user prefs. The FileUtils tests cover plain and gzipped copies, how paths
 * resolve and which files count as inside the external folder, and the size rule for clearing the
 * cache.
 */
package com.quatelix.achordingtabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.quatelix.achordingtabs.favourites.FileUtils;
import com.quatelix.achordingtabs.favourites.TabDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TabDatabase database;

    @Before
    public void setUp() {
        // open() returns the database itself, so the field holds the opened instance; every test
        // relies on it being open.
        database = new TabDatabase(app).open();
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Reads one column of the favourite with this id; moveToFirst is needed because a new cursor
     * sits before its first row.
     */
    private String field(long id, String column) {
        Cursor cursor = database.getFavorite(id);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    @Test
    public void favouriteUpdatesWriteOnlyTheGivenFieldsAndDeletesTakeTheFiles() throws Exception {
        File dir = app.getExternalFilesDir(null);
        File portrait = new File(dir, "a_portrait.html");
        File landscape = new File(dir, "a_landscape.html");
        Files.write(portrait.toPath(), new byte[] {1});
        Files.write(landscape.toPath(), new byte[] {2});
        // Only the portrait name is stored, yet the delete below must also remove
        // a_landscape.html, so the landscape file is found from the favourite's record.
        long id = database.addFavorite("Ann", "One", "a_portrait.html", "tab", "3/5");
        database.addFavorite("Bob", "Another", "b_portrait.html", "bass", "-");

        // Null arguments leave those columns as they were, so artist stays "Ann" while tab and
        // rating change; it returns true because a row matched.
        assertTrue(database.updateFavorite(id, null, "Uno", null, null, "5/5"));
        // An id with no row gives false rather than an exception.
        assertFalse(database.updateFavorite(id + 100, "X", null, null, null, null));

        assertEquals("Ann", field(id, "artist"));
        assertEquals("Uno", field(id, "tab"));
        assertEquals("5/5", field(id, "rating"));
        // Sorted by the tab column, "Another" comes before "Uno", so the other favourite is first.
        Cursor byTab = database.getAllFavorites("tab");
        byTab.moveToFirst();
        assertEquals("Another", byTab.getString(byTab.getColumnIndex("tab")));
        byTab.close();
        assertTrue(database.deleteFavorite(id));
        assertFalse(portrait.exists() || landscape.exists());
        // A second delete of the same id finds no row and gives false.
        assertFalse(database.deleteFavorite(id));
    }

    @Test
    public void serverAvailabilityKeepsTheEnabledFlagAndAddsNewServersDisabled() {
        // Disabling before the reset shows that makeServerAvailable keeps the stored enabled flag
        // instead of turning the server back on.
        database.setServerActive("Chordie.com", false);
        database.resetAvailableServers();
        assertEquals(0, database.getAvailableServers().getCount());

        // A return of 1 is one row changed for the known server; New.test is added but starts
        // disabled, so the selected count stays 0.
        assertEquals(1, database.makeServerAvailable("Chordie.com", "70"));
        database.makeServerAvailable("New.test", "9");

        assertEquals("70", database.getServerCode("Chordie.com"));
        assertEquals(2, database.getAvailableServers().getCount());
        assertEquals(0, database.getSelectedServers().getCount());
        database.setUserPref("MAX_SEARCH_ITEMS", "4");
        // The second write replaces the first, so a pref holds one value, not one row per write.
        database.setUserPref("MAX_SEARCH_ITEMS", "6");
        assertEquals("6", database.getUserPref("MAX_SEARCH_ITEMS"));
    }

    @Test
    public void copyKeepsTheBytesOrGzipsThemAndFailsWithoutASource() throws Exception {
        File src = new File(app.getCacheDir(), "src");
        byte[] bytes = new byte[1500];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps, so the values cycle through -128..127 and each byte position is
            // checked, not only the length.
            bytes[i] = (byte) i;
        }
        Files.write(src.toPath(), bytes);
        File plain = new File(app.getCacheDir(), "plain");
        File zipped = new File(app.getCacheDir(), "zipped");

        assertTrue(FileUtils.copyFile(src, plain, false));
        assertTrue(FileUtils.copyFile(src, zipped, true));
        // A missing source gives false, and the earlier plain copy stays as it was for the check
        // below.
        assertFalse(FileUtils.copyFile(new File(app.getCacheDir(), "none"), plain, false));

        assertArrayEquals(bytes, Files.readAllBytes(plain.toPath()));
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(zipped))) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void pathsResolveUnderTheExternalFolderAndOnlyItsDirectFilesAreInside() throws Exception {
        File external = app.getExternalFilesDir(null);
        File elsewhere = new File(app.getFilesDir(), "x.html");

        assertEquals(new File(external, "x.html"), FileUtils.resolveFile(app, "x.html"));
        // Both an absolute path and a file URI come back as the same file, while a bare name is
        // placed under the external folder.
        assertEquals(elsewhere, FileUtils.resolveFile(app, elsewhere.getAbsolutePath()));
        assertEquals(elsewhere, FileUtils.resolveFile(app, elsewhere.toURI().toString()));
        assertNull(FileUtils.resolveFile(app, null));
        assertFalse(FileUtils.isOutsideExternalDir(app, new File(external, "x.html")));
        // Only files directly in the external folder count as inside; a subfolder's file is
        // outside.
        assertTrue(FileUtils.isOutsideExternalDir(app, new File(new File(external, "sub"), "x.html")));
        assertTrue(FileUtils.isOutsideExternalDir(app, elsewhere));
    }

    @Test
    public void cacheUnderOneMegabyteIsKeptUnlessForced() throws Exception {
        File small = new File(app.getCacheDir(), "small");
        Files.write(small.toPath(), new byte[1000]);
        new File(app.getCacheDir(), "sub").mkdirs();
        Files.write(new File(app.getCacheDir(), "sub/inner").toPath(), new byte[2000]);

        // Only direct files count: 1000 bytes, not 3000, since the 2000 bytes in sub are left out.
        assertEquals(1000, FileUtils.directorySize(app.getCacheDir()));
        FileUtils.clearCache(app, false);
        // Running the main looper once lets any posted clearing finish before the check, so the
        // small cache is surely kept.
        Support.waitFor(() -> true);
        assertTrue(small.exists());
        FileUtils.clearCache(app, true);
        Support.waitFor(() -> !small.exists());
    }
}
