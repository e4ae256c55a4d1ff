/*
 * Drives the tab flow end to end against the local tab server: a search, a tap on a result, the
 * download of both layouts and the tab screen that shows them. Each test first clears the
 * process-wide database singletons and makes sure the server answers. Tests on small, large and
 * landscape screens check which layout and which screen appear. The tab screen's auto-scroll,
 * full-screen toggle and slicer URL are also checked.
 */
package com.quatelix.achordingtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.widget.SlidingPaneLayout;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.quatelix.achordingtabs.search.SearchQueryFactory;
import com.quatelix.achordingtabs.tab.TabInfo;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TabTest {

    @Before
    public void setUp() throws Exception {
        // The reset must come first, since the singletons would otherwise still point at the
        // earlier test's app.
        Support.reset();
        Support.startServer();
    }

    /** Searches, taps the first tab row and returns the screen that shows it. */
    static Intent openFirstTab(ResultListActivity results) throws Exception {
        // Taps position 1, the row that the tests read as a TabInfo, then waits until an activity
        // start is recorded; getNextStartedActivity consumes that start.
        ListView list = SearchTest.list(results);
        list.performItemClick(null, 1, 1);
        Support.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Checks that the file is one HTML page ending in a pre block, then measures only lines with
     * no '<', so markup lines don't count.
     */
    static int longestLine(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text.startsWith("<html>") && text.endsWith("</pre></body></html>"));
        int longest = 0;
        for (String line : text.split("\n")) {
            if (!line.contains("<")) {
                longest = Math.max(longest, line.length());
            }
        }
        return longest;
    }

    @Test
    public void tappingATabDownloadsBothLayoutsAndOpensTheTabScreen() throws Exception {
        ResultListActivity results = SearchTest.search("paper boats").get();
        TabInfo tapped = (TabInfo) SearchTest.adapter(results).getItem(1);

        Intent intent = openFirstTab(results);

        assertEquals(TablatureActivity.class.getName(), intent.getComponent().getClassName());
        TablatureHandler handler = intent.getParcelableExtra("tab_handler");
        handler.setContext(results);
        assertEquals(tapped.getSongName(), handler.getTab());
        // 320 x 470 dp portrait screen: 0.9 * 320 / 7.8 and 0.9 * 470 / 7.8 characters a line
        assertEquals(36, longestLine(handler.getPortraitFile()));
        assertEquals(54, longestLine(handler.getLandscapeFile()));
        // The analytics calls only write "name {attributes}" to the log, so the content view shows
        // as a message starting with contentView that holds the song name.
        assertTrue(ShadowLog.getLogsForTag("Answers").stream()
                .anyMatch(log -> log.msg.startsWith("contentView") && log.msg.contains(tapped.getSongName())));
    }

    @Test
    public void aTabTheServerDoesNotHaveShowsTheError() throws Exception {
        ResultListActivity results = SearchTest.search("paper boats").get();
        ((TabInfo) SearchTest.adapter(results).getItem(1)).setUrl("http://tabs.invalid/gone");

        SearchTest.list(results).performItemClick(null, 1, 1);

        // ProgressDialog is itself an AlertDialog, so the download's progress dialog must be
        // excluded or the wait would end too early.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(results.getString(R.string.error_fetching_tab),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheTabOpensBesideTheListAndBackReturnsToTheList() throws Exception {
        ResultListActivity results = SearchTest.search("paper boats").get();
        SlidingPaneLayout pane = (SlidingPaneLayout) results.findViewById(R.id.sliding_pane);

        // On a large screen the tab opens in the fragment beside the list, and the pane slides
        // closed instead of a new screen starting.
        SearchTest.list(results).performItemClick(null, 1, 1);
        Support.waitForPane(pane, false);

        assertTrue(results.getSupportFragmentManager().findFragmentById(R.id.tab_fragment_container)
                instanceof TablatureFragment);
        WebView webView = (WebView) results.findViewById(R.id.WebView01);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("tab_portrait"));
        // The first finish only slides the pane back open to the list; only the second one really
        // finishes the activity.
        results.finish();
        Support.waitForPane(pane, true);
        assertFalse(results.isFinishing());
        results.finish();
        assertTrue(results.isFinishing());
    }

    /**
     * Runs the looper, notes the scroll position, waits 200 ms of real time and runs the looper
     * again; any movement in between means scrolling did not stop.
     */
    static void assertScrollingStopped(WebView webView) throws Exception {
        Support.waitFor(() -> true);
        int stoppedAt = webView.getScrollY();
        Thread.sleep(200);
        Support.waitFor(() -> true);
        assertEquals(stoppedAt, webView.getScrollY());
    }

    @Test
    public void theTabScreenShowsTheTabScrollsAndGoesFullScreen() throws Exception {
        Intent intent = openFirstTab(SearchTest.search("paper boats").get());
        ActivityController<TablatureActivity> controller =
                Robolectric.buildActivity(TablatureActivity.class, intent).setup();
        TablatureActivity activity = controller.get();
        TablatureHandler handler = intent.getParcelableExtra("tab_handler");
        handler.setContext(activity);

        WebView webView = (WebView) activity.findViewById(R.id.WebView01);
        assertEquals(handler.getPortraitFile().toURI().toURL().toString(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(handler.getTab(), activity.getSupportActionBar().getTitle().toString());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.autoScrollSeekBar);
        seekBar.setProgress(90);
        // Progress 90 starts the auto-scroll; the looper is run until it has moved a few pixels.
        Support.waitFor(() -> webView.getScrollY() > 3);
        seekBar.setProgress(0);
        assertScrollingStopped(webView);
        seekBar.setProgress(90);
        Support.waitFor(() -> webView.getScrollY() > 6);
        // Pausing the activity must stop the scrolling just as progress 0 does.
        controller.pause();
        assertScrollingStopped(webView);

        ImageButton fullScreen = (ImageButton) activity.findViewById(R.id.fullScreenButton);
        // Full screen hides the action bar and swaps the button to the exit icon; a second click
        // undoes both.
        fullScreen.performClick();
        Support.waitFor(() -> !activity.getSupportActionBar().isShowing());
        assertEquals(R.drawable.ic_fullscreen_exit_black_24dp, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        fullScreen.performClick();
        Support.waitFor(() -> activity.getSupportActionBar().isShowing());
        assertEquals(R.drawable.ic_fullscreen_black_24dp, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheTabScreenShowsTheLandscapeLayout() throws Exception {
        Intent intent = openFirstTab(SearchTest.search("paper boats").get());

        // With the land qualifier the screen starts in landscape, so the landscape file is loaded
        // instead of the portrait one.
        TablatureActivity activity = Robolectric.buildActivity(TablatureActivity.class, intent).setup().get();

        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        WebView webView = (WebView) activity.findViewById(R.id.WebView01);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("tab_landscape"));
    }

    @Test
    public void theSlicerUrlCarriesTheCplAndTheEncodedTabUrl() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("cpl", "36");

        String url = SearchQueryFactory.createQueryBuilder("http://host:1").tabUrl("http://t/a b?c=1", params).toString();

        // The tab URL is form-encoded: ':' becomes %3A, '/' %2F, '?' %3F, '=' %3D and the space
        // '+'.
        assertEquals("http://host:1/TabSlicerServlet?cpl=36&url=http%3A%2F%2Ft%2Fa+b%3Fc%3D1", url);
    }
}
