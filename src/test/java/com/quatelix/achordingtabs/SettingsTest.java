/*
 * Checks, under Robolectric, the main screen's settings and about dialogs, both opened from the
 * options menu as DialogFragments found by tag. Choices made in the settings dialog are checked in
 * ServerDatabase and then in a real search run afterwards.
 */
package com.quatelix.achordingtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatelix.achordingtabs.engines.ServerDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    private static Dialog open(Achording main, int item, String tag) throws Exception {
        // Clicks the menu item, waits until the tagged fragment is added, and returns its dialog,
        // which must already be showing.
        shadowOf(main).clickMenuItem(item);
        Support.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void settingsChosenInTheDialogShapeTheNextSearch() throws Exception {
        Support.startServer();
        Achording main = Robolectric.buildActivity(Achording.class).setup().get();
        ServerDatabase servers = ServerDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Waits for the start-up refresh so that the dialog lists the updated servers.
        Support.waitFor(() -> servers.getServers().contains("FretFinder.test"));

        Dialog dialog = open(main, R.id.menu_preferences, "dialog_preferences_tag");

        assertEquals(main.getString(R.string.menu_settings), shadowOf(dialog).getTitle().toString());
        Spinner count = (Spinner) dialog.findViewById(R.id.numberOfResultsSpinner);
        // The default number of results is "15".
        assertEquals("15", count.getSelectedItem().toString());
        ListView list = (ListView) dialog.findViewById(R.id.availableServersList);
        ListAdapter rows = list.getAdapter();
        assertEquals(servers.getServers().size(), rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            CheckBox check = (CheckBox) rows.getView(i, null, list).findViewById(R.id.server_check);
            // Each row's check box must match whether its server is in the active set, and
            // clicking Chordie.com's row must uncheck it.
            assertEquals(servers.getServerSet().contains(rows.getItem(i).toString()), check.isChecked());
            if ("Chordie.com".equals(rows.getItem(i).toString())) {
                list.performItemClick(check.getRootView(), i, i);
                assertFalse(check.isChecked());
            }
        }
        // Spinner index 2 is the choice 3, as the assertion after the cancel shows.
        count.setSelection(2);
        // Cancelling still stores the choices, and the fragment's removal signals that the dialog
        // has gone.
        dialog.cancel();
        Support.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_preferences_tag") == null);

        assertEquals(3, servers.getMaxSearchItems());
        ResultListActivity results = SearchTest.search("lanterns").get();
        assertNull(SearchTest.section(results, "Chordie.com"));
        assertEquals(3, SearchTest.section(results, "WebGuitarTabs.com").getCount());
        // With Chordie.com off and 3 results per engine, the search shows two sections and three
        // WebGuitarTabs.com hits.
        assertEquals(2, SearchTest.adapter(results).getSectionCount());
    }

    @Test
    public void aboutShowsTheCreditsUnderTheVersionedTitle() throws Exception {
        Achording main = Robolectric.buildActivity(Achording.class).setup().get();

        Dialog dialog = open(main, R.id.menu_about, "dialog_about_tag");

        // The title is aboutTextTitle followed by " 1.0".
        assertEquals(main.getString(R.string.aboutTextTitle) + " 1.0", shadowOf(dialog).getTitle().toString());
        assertNotNull(dialog.findViewById(android.R.id.content));
        // The credits are the first child of the dialog's content view.
        TextView credits = (TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(main.getString(R.string.credits), credits.getText().toString());
    }
}
