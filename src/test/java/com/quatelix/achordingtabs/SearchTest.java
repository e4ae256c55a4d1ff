/*
 * Checks, under Robolectric, ResultListActivity driven by search intents against the test server
 * started in setUp. The static helpers start a search, wait for its list, and reach the
 * SectionedAdapter and the per-engine TabResultAdapter inside it; FavouritesTest and SettingsTest
 * reuse them. The tests cover grouped results, a new search sent to the running screen, empty and
 * failing searches, the more row, query suggestions and rotation.
 */
package com.quatelix.achordingtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelix.achordingtabs.adapters.SectionedAdapter;
import com.quatelix.achordingtabs.adapters.TabResultAdapter;
import com.quatelix.achordingtabs.favourites.TabDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
        Support.startServer();
    }

    static Intent searchIntent(String query) {
        // The intent names ResultListActivity explicitly and carries the query under
        // SearchManager.QUERY.
        return new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), ResultListActivity.class)
                .putExtra(SearchManager.QUERY, query);
    }

    /** Starts the results screen for the query and waits until the search has filled the list. */
    static ActivityController<ResultListActivity> search(String query) throws Exception {
        ActivityController<ResultListActivity> controller =
                Robolectric.buildActivity(ResultListActivity.class, searchIntent(query)).setup();
        // The adapter can be null at first, so the wait needs both a non-null adapter and at least
        // one row.
        Support.waitFor(() -> list(controller.get()).getAdapter() != null
                && list(controller.get()).getAdapter().getCount() > 0);
        return controller;
    }

    static ListView list(ResultListActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    static SectionedAdapter adapter(ResultListActivity activity) {
        return (SectionedAdapter) list(activity).getAdapter();
    }

    static TabResultAdapter section(ResultListActivity activity, String engine) {
        // Looks up the section adapter by engine name; SettingsTest expects null for an engine
        // left out of the search.
        return (TabResultAdapter) adapter(activity).getSectionAdapter(engine);
    }

    @Test
    public void listsTheHitsOfEachEngineUnderItsHeader() throws Exception {
        ResultListActivity activity = search("paper lanterns").get();
        SectionedAdapter adapter = adapter(activity);

        // Three engines give 5 + 2 + 1 = 8 hits, plus a header and a more row for each section, 14
        // rows in all.
        assertEquals(3, adapter.getSectionCount());
        assertEquals(5, section(activity, "WebGuitarTabs.com").getCount());
        // Only the WebGuitarTabs.com section reports itself expanded here.
        assertTrue(section(activity, "WebGuitarTabs.com").isExpanded());
        assertEquals(2, section(activity, "TabCrawler.com").getCount());
        assertFalse(section(activity, "TabCrawler.com").isExpanded());
        assertEquals(1, section(activity, "Chordie.com").getCount());
        assertEquals(5 + 2 + 1 + 3 * 2, adapter.getCount());

        ListView list = list(activity);
        // Row 0 is the first header and row 1 its first hit, and their views must show the
        // adapter's items.
        TextView header = (TextView) adapter.getView(0, null, list).findViewById(R.id.sectionName);
        assertEquals(adapter.getItem(0), header.getText().toString());
        TextView song = (TextView) adapter.getView(1, null, list).findViewById(R.id.tab_name_textView);
        assertEquals(((com.quatelix.achordingtabs.tab.TabInfo) adapter.getItem(1)).getSongName(),
                song.getText().toString());
    }

    @Test
    public void aNewSearchGoesToTheRunningResultsScreen() throws Exception {
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest must route an ACTION_SEARCH limited to this package to ResultListActivity.
        assertEquals(ResultListActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(search, 0).activityInfo.name);
        ActivityController<ResultListActivity> controller = search("paper lanterns");

        // pause, newIntent and resume deliver the second query to the same activity instance.
        controller.pause().newIntent(searchIntent("mara velden")).resume();
        // The wait ends when the sections hold the second query's results: one WebGuitarTabs.com
        // hit and none from TabCrawler.com.
        Support.waitFor(() -> adapter(controller.get()).getSectionCount() == 3
                && section(controller.get(), "WebGuitarTabs.com").getCount() == 1);

        assertEquals("Glass Orchard", section(controller.get(), "WebGuitarTabs.com").getItem(0).getSongName());
        assertEquals(0, section(controller.get(), "TabCrawler.com").getCount());
        assertEquals("Winter Letters", section(controller.get(), "Chordie.com").getItem(0).getSongName());
    }

    @Test
    public void anEmptySearchShowsNoResults() throws Exception {
        ResultListActivity activity = Robolectric.buildActivity(ResultListActivity.class,
                searchIntent("no such song")).setup().get();
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);

        Support.waitFor(() -> empty.getText().length() > 0);

        assertEquals(activity.getString(R.string.no_results), empty.getText().toString());
        // With no hits the list still holds each section's header and more row: 3 engines × 2 = 6
        // rows.
        assertEquals(3 * 2, list(activity).getAdapter().getCount());
    }

    @Test
    public void aFailingServerShowsTheErrorWhoseButtonClosesTheScreen() throws Exception {
        TabDatabase database = new TabDatabase(RuntimeEnvironment.getApplication()).open();
        // Adds an active server "Unknown.test" with code "99", which the test expects the search
        // to fail on.
        database.saveServer("Unknown.test", "99", true, true);
        database.close();
        ResultListActivity activity = Robolectric.buildActivity(ResultListActivity.class,
                searchIntent("lanterns")).setup().get();

        // ProgressDialog is a subclass of AlertDialog, so it is excluded here to wait for the
        // error alert itself.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_fetching_results),
                shadowOf(alert).getMessage().toString());
        // The neutral button must finish the activity.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        Support.waitFor(activity::isFinishing);
    }

    @Test
    public void theMoreRowFetchesTheEnginesNextPageIntoItsSection() throws Exception {
        ResultListActivity activity = search("lanterns").get();
        SectionedAdapter adapter = adapter(activity);
        int more = 0;
        // Scans the rows for the more row (type 2) whose item is the WebGuitarTabs.com section
        // name.
        while (!(adapter.getItemViewType(more) == 2 && "WebGuitarTabs.com".equals(adapter.getItem(more)))) {
            more++;
        }

        list(activity).performItemClick(null, more, more);
        // The next page takes the section from 5 to 7 hits, ending with "Lamplighter", and the
        // section then no longer reports itself expanded.
        Support.waitFor(() -> section(activity, "WebGuitarTabs.com").getCount() == 7);

        assertEquals("Lamplighter", section(activity, "WebGuitarTabs.com").getItem(6).getSongName());
        assertFalse(section(activity, "WebGuitarTabs.com").isExpanded());
    }

    @Test
    public void earlierQueriesAreSuggested() throws Exception {
        search("lanterns");
        Uri uri = Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);

        Support.waitFor(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(uri, null, " ?", new String[] {"lant"}, null)) {
                return cursor.moveToFirst() && "lanterns".equals(
                        cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        });
    }

    @Test
    public void rotationKeepsTheResultsWithoutSearchingAgain() throws Exception {
        ActivityController<ResultListActivity> controller = search("lanterns");
        // The recreated screen must show no new dialog and keep the same section state, which
        // shows the search was not run again.
        Dialog lastDialog = ShadowDialog.getLatestDialog();

        controller.recreate();

        assertSame(lastDialog, ShadowDialog.getLatestDialog());
        assertEquals(5, section(controller.get(), "WebGuitarTabs.com").getCount());
        assertTrue(section(controller.get(), "WebGuitarTabs.com").isExpanded());
        assertEquals(3, adapter(controller.get()).getSectionCount());
    }
}
