/*
 * Checks, under Robolectric, the main screen's start-up work and the server-list code behind it.
 * Launching Achording must clear the cache directory, hide the ad view, build the options menu and
 * refresh the stored server list from the test server. The updater thread and the JSON list parser
 * are also tested on their own, for interruption and for truncated input. Each test begins from
 * Support.reset(), so no state is meant to carry over between them.
 */
package com.quatelix.achordingtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quatelix.achordingtabs.engines.ServerDatabase;
import com.quatelix.achordingtabs.engines.ServerListUpdater;
import com.quatelix.achordingtabs.server.ServerListParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AchordingTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    @Test
    public void startsWithItsMenuHiddenBannerAndClearedCache() throws Exception {
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        // A 1 MiB file (1024 * 1024 = 1,048,576 bytes) is written before launch, and the test
        // passes only if start-up deletes it.
        File big = new File(cacheDir, "big");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(1024 * 1024);
        }

        Achording activity = Robolectric.buildActivity(Achording.class).setup().get();

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // onCreateOptionsMenu is called by hand on a MenuBuilder so the inflated items can be
        // looked up directly.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_search).getActionView());
        assertNotNull(menu.findItem(R.id.menu_favourites));
        assertNotNull(menu.findItem(R.id.menu_preferences));
        assertNotNull(menu.findItem(R.id.menu_about));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // Deletion is not awaited by setup, so the test must wait before asserting the file is
        // gone.
        Support.waitFor(() -> !big.exists());
        assertFalse(big.exists());
    }

    @Test
    public void refreshesTheServerListFromTheServerAtStart() throws Exception {
        Support.startServer();
        Robolectric.buildActivity(Achording.class).setup();
        ServerDatabase servers = ServerDatabase.getInstance(RuntimeEnvironment.getApplication());

        // The new server name appearing marks the refresh as finished, and the checks below only
        // hold after that.
        Support.waitFor(() -> servers.getServers().contains("FretFinder.test"));

        // After the refresh LaCuerda.net must be gone from the full list, and the active set must
        // hold exactly these three names.
        assertFalse(servers.getServers().contains("LaCuerda.net"));
        assertEquals(new HashSet<>(Arrays.asList("WebGuitarTabs.com", "TabCrawler.com", "Chordie.com")),
                servers.getServerSet());
        Support.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_list_updated),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServerListUpdaterStopsWhenInterrupted() throws Exception {
        ServerListUpdater updater = new ServerListUpdater(Robolectric.buildActivity(Achording.class).setup().get());
        updater.start();

        updater.interrupt();
        // The join is capped at 10 seconds, so a thread that ignores the interrupt fails the test
        // instead of hanging it.
        updater.join(10000);

        assertFalse(updater.isAlive());
    }

    @Test
    public void aServerListCutOffMidwayFailsInsteadOfGivingWhatWasRead() {
        // The second object is cut off right after its "name" key, so the parser must throw rather
        // than return the one complete entry.
        String json = "[{\"name\":\"A\",\"ID\":\"1\",\"available\":true},{\"name\":";

        assertThrows(IOException.class, () -> new ServerListParser().parseServers(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))));
    }
}
