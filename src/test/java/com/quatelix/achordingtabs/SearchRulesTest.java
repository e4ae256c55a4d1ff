/*
 * Checks, under Robolectric, the search pieces below the results screen. SearchSession paging is
 * tested against the test server. Three further tests use inline data with no server: TabXmlParser
 * turning a reply into per-engine hits with their paging state, the two row adapters handling
 * unknown type and rating values, and SectionedAdapter's row layout.
 */
package com.quatelix.achordingtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelix.achordingtabs.adapters.SectionedAdapter;
import com.quatelix.achordingtabs.adapters.TabResultAdapter;
import com.quatelix.achordingtabs.adapters.TablatureAdapter;
import com.quatelix.achordingtabs.engines.ResultsByEngine;
import com.quatelix.achordingtabs.search.SearchQueryFactory;
import com.quatelix.achordingtabs.search.SearchSession;
import com.quatelix.achordingtabs.tab.TabInfo;
import com.quatelix.achordingtabs.tab.TablatureHandler;
import com.quatelix.achordingtabs.tab.TabXmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    @Test
    public void sessionPagesThroughAllHitsOfAnEngineAndThenHasNoMore() throws Exception {
        Support.startServer();
        // The last argument, 3, caps each page, and the query builder is made from the app's
        // server string.
        SearchSession session = new SearchSession("lanterns",
                SearchQueryFactory.createQueryBuilder(app.getString(R.string.server)), new HashMap<>(), 3);
        List<String> engine = Collections.singletonList("WebGuitarTabs.com");
        List<String> songs = new ArrayList<>();
        List<Integer> pageSizes = new ArrayList<>();

        // The songs.isEmpty() check lets the first refresh run before any hasMore state exists.
        // With 7 hits and pages of 3, the loop runs three times, taking 3, 3 and 1, and stops once
        // hasMore turns false.
        while (songs.isEmpty() || session.hasMore("WebGuitarTabs.com")) {
            session.refresh(app, engine);
            // Each refresh must mark the engine as pending before its page is taken.
            assertTrue(session.getPendingEngines().contains("WebGuitarTabs.com"));
            List<TabInfo> page = session.takePage("WebGuitarTabs.com");
            pageSizes.add(page.size());
            for (TabInfo info : page) {
                songs.add(info.getSongName());
            }
        }

        assertEquals(Arrays.asList(3, 3, 1), pageSizes);
        assertEquals(Arrays.asList("Paper Boats", "Harbour Lights", "Slow Tide", "Kite Season",
                "Night Ferry", "Salt and Cedar", "Lamplighter"), songs);
        // Once the engine has no more hits, a further refresh must not mark it pending again.
        session.refresh(app, engine);
        assertFalse(session.getPendingEngines().contains("WebGuitarTabs.com"));
    }

    @Test
    public void parserGroupsHitsByEngineWithTheirPagingState() throws Exception {
        // Engine A has hasMore, index 5 and two hits, the second without urlArtist. Engine B has
        // no index attribute and no hits.
        String xml = "<Results><Engine name=\"A\" hasMore=\"true\" index=\"5\">"
                + "<TabHit artist=\"Ann\" songName=\"One\"><url>u1</url><urlArtist>ua</urlArtist>"
                + "<type>bass</type><rating>3/5</rating></TabHit>"
                + "<TabHit artist=\"Ann\" songName=\"Two\"><url>u2</url><type>tab</type><rating>-</rating></TabHit>"
                + "</Engine><Engine name=\"B\" hasMore=\"false\"></Engine></Results>";

        ResultsByEngine results = new TabXmlParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        ResultsByEngine.EngineResults a = results.getResults("A");
        assertEquals(2, a.size());
        assertEquals("Ann", a.get(0).getArtist());
        assertEquals("One", a.get(0).getSongName());
        assertEquals("u1", a.get(0).getUrl());
        assertEquals("bass", a.get(0).getType());
        assertEquals("3/5", a.get(0).getRating());
        assertEquals("u2", a.get(1).getUrl());
        assertTrue(a.isHasMore());
        assertEquals(5, a.getIndex());
        // An engine with no hits still appears, and a missing index reads as 0.
        assertTrue(results.getEngines().contains("B"));
        assertFalse(results.getResults("B").isHasMore());
        assertEquals(0, results.getResults("B").getIndex());
    }

    @Test
    public void aReplyCutOffMidwayFailsInsteadOfGivingWhatWasRead() {
        // The reply stops inside a new Engine tag after one complete hit, so the parser must throw
        // rather than return that hit.
        String xml = "<Results><Engine name=\"A\" hasMore=\"false\" index=\"1\">"
                + "<TabHit artist=\"Ann\" songName=\"One\"><url>u1</url></TabHit><Engine";

        assertThrows(IOException.class, () -> new TabXmlParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void aRowOfAnUnknownTypeAndRatingShowsNoIcons() {
        // Neither adapter has an icon for "ukulele" or "4.5/5", so both rows must show the song
        // name with empty type and rating images.
        TabInfo info = new TabInfo("Ann", "One", "", "u1");
        info.setType("ukulele");
        info.setRating("4.5/5");
        TabResultAdapter results = new TabResultAdapter(app, R.layout.result_list_item,
                new ArrayList<>(Collections.singletonList(info)));
        TablatureAdapter favourites = new TablatureAdapter(app, R.layout.result_list_item);
        // The favourites adapter builds its row from a TablatureHandler rather than a TabInfo,
        // using the same type and rating.
        favourites.add(new TablatureHandler(app, 1L, "p.html", "One", "Ann", "ukulele", "4.5/5"));

        for (View row : new View[] {results.getView(0, null, null), favourites.getView(0, null, null)}) {
            assertEquals("One", ((TextView) row.findViewById(R.id.tab_name_textView)).getText().toString());
            assertNull(((ImageView) row.findViewById(R.id.tab_type_imageView)).getDrawable());
            assertNull(((ImageView) row.findViewById(R.id.rating_imageView)).getDrawable());
        }
    }

    @Test
    public void sectionsAreHeaderItemsThenMoreRow() {
        SectionedAdapter adapter = new SectionedAdapter(app);
        // Section A has two hits and B has none. Each section adds a header, its hits and a
        // trailing more row, giving 4 + 2 = 6 rows.
        ArrayList<TabInfo> tabs = new ArrayList<>(Arrays.asList(
                new TabInfo("Ann", "One", "", "u1"), new TabInfo("Ann", "Two", "", "u2")));
        adapter.addSection("A", new TabResultAdapter(app, R.layout.result_list_item, tabs));
        adapter.addSection("B", new TabResultAdapter(app, R.layout.result_list_item, new ArrayList<>()));

        assertEquals(6, adapter.getCount());
        int[] types = new int[6];
        for (int i = 0; i < 6; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // View type 0 is a header, 1 a hit and 2 a more row. The rows are A's header, two hits,
        // A's more row, B's header and B's more row.
        assertEquals("[0, 1, 1, 2, 0, 2]", Arrays.toString(types));
        // Headers and more rows both return their section's name as the item, while hits return
        // their TabInfo.
        assertEquals("A", adapter.getItem(0));
        assertEquals("Two", ((TabInfo) adapter.getItem(2)).getSongName());
        assertEquals("A", adapter.getItem(3));
        assertEquals("B", adapter.getItem(5));
        // Position 6 is past the end, so it has no item and view type -1.
        assertNull(adapter.getItem(6));
        assertEquals(-1, adapter.getItemViewType(6));
        // Headers are disabled, but a more row stays clickable even in an empty section.
        assertFalse(adapter.isEnabled(4));
        assertTrue(adapter.isEnabled(5));
    }
}
