/*
 * Checks, under Robolectric, saving, listing, opening and deleting favourite tabs. A tab screen
 * opened from a live search switches between its add and remove menu items, and each change is
 * checked in TabDatabase and in the portrait and landscape HTML files under the external files
 * directory. Other tests seed rows and files directly and then drive the favourites list: its sort
 * modes, its context menu and the large-screen side pane. One test starts the app over a
 * hand-built version-1 database to see its files moved. External storage is reported mounted
 * before each test, and one test unmounts it to reach the error path.
 */
package com.quatelix.achordingtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelix.achordingtabs.favourites.TabDatabase;
import com.quatelix.achordingtabs.tab.TablatureHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Support.reset();
        // Saving a favourite needs external storage, so every test starts with it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Kept so a test can recreate the same tab screen after removing the favourite.
     */
    private ActivityController<TablatureActivity> tabScreen;

    /** A tab screen opened from a real search, with the menu its window would build. */
    private TablatureActivity tabScreen(Menu menu) throws Exception {
        Support.startServer();
        // The tab is the first hit of a search for "paper boats" against the test server, so its
        // name is that hit's song name.
        Intent intent = TabTest.openFirstTab(SearchTest.search("paper boats").get());
        tabScreen = Robolectric.buildActivity(TablatureActivity.class, intent).setup();
        TablatureActivity activity = tabScreen.get();
        Support.waitFor(() -> true);
        // The panel menu is built into the caller's MenuBuilder, so the test can read the add and
        // remove items' visibility after each click.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return activity;
    }

    /** Waits for the activity's snackbar to show the string. */
    private void waitForSnackbar(Activity activity, int resId) throws InterruptedException {
        Support.waitFor(() -> {
            // This view is null until a snackbar is shown, hence the null check before its text is
            // compared.
            TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
            return text != null && app.getString(resId).equals(text.getText().toString());
        });
    }

    private static File write(File file) throws Exception {
        // The parent directory is created first, then a small HTML page is written; the tests only
        // rely on the file existing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<html><body><pre>e|--0--|</pre></body></html>".getBytes("UTF-8"));
        return file;
    }

    private long seed(String artist, String tab) throws Exception {
        File dir = app.getExternalFilesDir(null);
        // The stored path is the bare file name, not an absolute path. For example, seed("Ann",
        // "One") stores "Anntab_portrait1.html" and writes both it and "Anntab_landscape1.html"
        // under the external files directory.
        String name = artist + "tab_portrait1.html";
        write(new File(dir, name));
        write(new File(dir, artist + "tab_landscape1.html"));
        TabDatabase database = new TabDatabase(app).open();
        // Stores type "tab" and rating "4/5", and returns the new row id so the row can be looked
        // up after it is deleted.
        long id = database.addFavorite(artist, tab, name, "tab", "4/5");
        database.close();
        return id;
    }

    @Test
    public void addingThenRemovingAFavouriteFromTheTabScreen() throws Exception {
        Menu menu = new MenuBuilder(app);
        TablatureActivity activity = tabScreen(menu);
        assertTrue(menu.findItem(R.id.menu_favourite_add).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_favourite_add);
        // The remove item appearing signals that the save finished, and the add item must then be
        // hidden.
        Support.waitFor(() -> menu.findItem(R.id.menu_favourite_remove).isVisible());

        assertFalse(menu.findItem(R.id.menu_favourite_add).isVisible());
        waitForSnackbar(activity, R.string.save_favorite_success);
        TabDatabase database = new TabDatabase(app).open();
        Cursor cursor = database.getAllFavorites(null);
        assertTrue(cursor.moveToFirst());
        // The first row is read back through TablatureHandler, so its file paths resolve the same
        // way the app resolves them.
        TablatureHandler saved = TablatureHandler.fromCursor(app, cursor);
        cursor.close();
        assertEquals("Paper Boats", saved.getTab());
        // Saved files must land directly in the external files directory, and both must exist.
        assertEquals(app.getExternalFilesDir(null), saved.getPortraitFile().getParentFile());
        assertTrue(saved.getPortraitFile().exists() && saved.getLandscapeFile().exists());

        shadowOf(activity).clickMenuItem(R.id.menu_favourite_remove);

        waitForSnackbar(activity, R.string.remove_favorite_success);
        assertTrue(menu.findItem(R.id.menu_favourite_add).isVisible());
        assertFalse(menu.findItem(R.id.menu_favourite_remove).isVisible());
        assertFalse(database.getAllFavorites(null).moveToFirst());
        // Removing a favourite must delete both HTML files as well as the row.
        assertFalse(saved.getPortraitFile().exists() || saved.getLandscapeFile().exists());
        database.close();

        // After recreation a fresh menu must offer add again, so the state comes from storage
        // rather than from the old activity instance.
        tabScreen.recreate();
        Menu recreated = new MenuBuilder(app);
        tabScreen.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, recreated);
        assertTrue(recreated.findItem(R.id.menu_favourite_add).isVisible());
        assertFalse(recreated.findItem(R.id.menu_favourite_remove).isVisible());
    }

    @Test
    public void withoutExternalStorageTheFavouriteIsNotSaved() throws Exception {
        Menu menu = new MenuBuilder(app);
        TablatureActivity activity = tabScreen(menu);
        // Storage is unmounted only after the screen is open, so the failure comes from the save
        // itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        shadowOf(activity).clickMenuItem(R.id.menu_favourite_add);
        waitForSnackbar(activity, R.string.save_favorite_error);
        // A failed save leaves the add item showing and adds no row to the database.
        assertTrue(menu.findItem(R.id.menu_favourite_add).isVisible());
        TabDatabase database = new TabDatabase(app).open();
        assertFalse(database.getAllFavorites(null).moveToFirst());
        database.close();
    }

    @Test
    public void theFavouritesListSortsOpensAndDeletes() throws Exception {
        Achording main = Robolectric.buildActivity(Achording.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_favourites);
        // The favourites menu item must start FavoriteListActivity, and that same intent is then
        // used to build the list screen.
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(FavoriteListActivity.class.getName(), listIntent.getComponent().getClassName());
        FavoriteListActivity activity = Robolectric.buildActivity(FavoriteListActivity.class, listIntent).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        // The empty view gets its text only after the first load, so the test waits before
        // checking it.
        Support.waitFor(() -> empty.getText().length() > 0);
        assertEquals(app.getString(R.string.no_favorites), empty.getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        // Rows are seeded after the list has opened, and switching the navigation item reloads
        // them. The pairs Zed/Apple and Abe/Zoo make the two orders differ: item 1 puts "Apple"
        // first by tab name, and item 0 puts "Abe" first by artist.
        seed("Zed", "Apple");
        long abe = seed("Abe", "Zoo");
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        Support.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Apple", ((TablatureHandler) list.getAdapter().getItem(0)).getTab());
        activity.getSupportActionBar().setSelectedNavigationItem(0);
        Support.waitFor(() -> "Abe".equals(((TablatureHandler) list.getAdapter().getItem(0)).getArtist()));

        list.performItemClick(null, 0, 0);
        Intent tabIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(TablatureActivity.class.getName(), tabIntent.getComponent().getClassName());
        // The started intent carries the TablatureHandler under "tab_handler", and its id must be
        // Abe's row.
        TablatureHandler opened = tabIntent.getParcelableExtra("tab_handler");
        assertEquals(abe, (long) opened.getTabId());
        // The handler is given the application context before its portrait file is resolved.
        opened.setContext(app);
        File portrait = opened.getPortraitFile();
        assertTrue(portrait.exists());

        // The context menu needs a real child view, so the test waits until both rows are laid
        // out.
        Support.waitFor(() -> list.getChildCount() == 2);
        list.showContextMenuForChild(list.getChildAt(0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first context-menu item is delete; clicking it removes Abe's row and files, leaving
        // Zed as the only item.
        assertEquals(app.getString(R.string.favorites_delete), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        Support.waitFor(() -> list.getAdapter().getCount() == 1);

        assertEquals("Zed", ((TablatureHandler) list.getAdapter().getItem(0)).getArtist());
        assertFalse(portrait.exists());
        TabDatabase database = new TabDatabase(app).open();
        // The deleted id must no longer match any row.
        Cursor cursor = database.getFavorite(abe);
        assertFalse(cursor.moveToFirst());
        cursor.close();
        database.close();
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenASavedTabOpensInTheSidePane() throws Exception {
        seed("Ann", "One");
        FavoriteListActivity activity = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Support.waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(null, 0, 0);
        SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.sliding_pane);
        Support.waitForPane(pane, false);

        WebView webView = (WebView) activity.findViewById(R.id.WebView01);
        // The expected URL is the file: URL of the seeded portrait name "Anntab_portrait1.html" in
        // the external files directory.
        assertEquals(new File(app.getExternalFilesDir(null), "Anntab_portrait1.html").toURI().toURL().toString(),
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aVersionOneDatabaseHasItsFilesMovedAtStart() throws Exception {
        // Builds the version-1 layout by hand: files under filesDir/old, and a favorites row whose
        // path column holds the portrait's absolute path.
        File oldDir = new File(app.getFilesDir(), "old");
        File portrait = write(new File(oldDir, "x_portrait.html"));
        write(new File(oldDir, "x_landscape.html"));
        app.getDatabasePath("achording").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("achording"), null);
        // These are the three tables of the version-1 schema, with a single path column in
        // favorites.
        old.execSQL("create table favorites (id integer primary key autoincrement, artist text not null, tab text not null, type text not null, rating text not null, path text not null)");
        old.execSQL("create table servers (server text primary key , code text not null, available integer not null, active integer not null )");
        old.execSQL("create table prefs (name text primary key , value text not null )");
        old.execSQL("insert into favorites (artist, tab, type, rating, path) values (?, ?, ?, ?, ?)",
                new Object[] {"Ann", "One", "tab", "-", portrait.getAbsolutePath()});
        // Setting the version to 1 marks the database as the old version the app must migrate
        // from.
        old.setVersion(1);
        old.close();

        Robolectric.buildActivity(Achording.class).setup();
        TabDatabase database = new TabDatabase(app).open();
        // The migration runs after setup and counts as done once the stored path has become the
        // bare file name "x_portrait.html".
        Support.waitFor(() -> {
            Cursor cursor = database.getAllFavorites(null);
            cursor.moveToFirst();
            boolean moved = "x_portrait.html".equals(cursor.getString(cursor.getColumnIndex("path")));
            cursor.close();
            return moved;
        });
        database.close();

        File external = app.getExternalFilesDir(null);
        // Both files must have moved, including the landscape file that the database never names,
        // and the old directory must be gone.
        assertTrue(new File(external, "x_portrait.html").exists() && new File(external, "x_landscape.html").exists());
        assertFalse(oldDir.exists());
        // The migration shows a progress dialog titled with file_migration, and the test waits for
        // it to close.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(app.getString(R.string.file_migration), shadowOf(progress).getTitle().toString());
        Support.waitFor(() -> !progress.isShowing());
    }
}
