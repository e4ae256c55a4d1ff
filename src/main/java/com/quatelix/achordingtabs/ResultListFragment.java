/*
 * Runs a tab search from a search intent, shows the results grouped by source engine, and opens a
 * chosen tab. handleIntent reads the query, records it as a recent suggestion, and builds a fresh
 * SearchSession and SectionedAdapter. runSearch starts a SearchTask, which refreshes the session
 * in the background and then appends each pending engine's next page to that engine's section on
 * the UI thread. Tapping a TabInfo starts a TabLoadTask, which builds portrait and landscape URLs
 * sized by calculateCpl and then either puts a TablatureFragment in the sliding pane or starts
 * TablatureActivity. Both tasks share the progressDialog field, which is only closed through
 * dismissProgress.
 */
package com.quatelix.achordingtabs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.quatelix.achordingtabs.adapters.SectionedAdapter;
import com.quatelix.achordingtabs.adapters.TabResultAdapter;
import com.quatelix.achordingtabs.search.SearchQueryFactory;
import com.quatelix.achordingtabs.search.SearchSession;
import com.quatelix.achordingtabs.search.TabFetcher;
import com.quatelix.achordingtabs.engines.ServerDatabase;
import com.quatelix.achordingtabs.tab.TabInfo;
import com.quatelix.achordingtabs.tab.TablatureHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ResultListFragment extends ListFragment {

    /**
     * Query text from the last search intent; stays null when the intent is not ACTION_SEARCH or
     * has no query extra, and is still passed to the new session and the progress title.
     */
    private String searchQuery;

    /**
     * Holds the engines and pages of the current search across page loads; serialized into the
     * saved state under RESULT_SET.
     */
    private SearchSession resultSet;

    private SectionedAdapter resultAdapter;

    /**
     * True only after a SearchTask has delivered results; onResume checks it to avoid searching
     * again, and handleIntent and runSearch both clear it.
     */
    private boolean searchDone;

    private ProgressDialog progressDialog;

    /**
     * Only the latest SearchTask is kept, so onPause can cancel it; TabLoadTask instances are not
     * tracked.
     */
    private AsyncTask searchTask;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.result_list_fragment, container, false);

        // handleIntent runs before the restore, so a new session and adapter always exist first;
        // the restore then replaces the session and reloads the adapter's saved state into the new
        // adapter.
        handleIntent(getActivity().getIntent());

        if (savedInstanceState != null) {
            // The keys read here must match those written in onSaveInstanceState.
            searchDone = savedInstanceState.getBoolean("DONE_SEARCH");
            resultSet = (SearchSession) savedInstanceState.getSerializable("RESULT_SET");
            resultAdapter.restoreState(savedInstanceState);
            resultAdapter.notifyDataSetChanged();
        }

        return result;
    }

    public void handleIntent(Intent intent) {
        // Clearing searchDone and searchTask means the next onResume searches all servers again
        // for this intent.
        searchDone = false;
        searchTask = null;

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            if (searchQuery != null) {
                Answers.getInstance().logSearch(new SearchEvent().putQuery(searchQuery));
                // Save recent query
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                        SearchSuggestionsProvider.AUTHORITY, SearchSuggestionsProvider.MODE);
                // Uses the same authority and mode as SearchSuggestionsProvider, so the query
                // appears in later suggestion lists.
                suggestions.saveRecentQuery(searchQuery, null);
            }
        }

        ServerDatabase db = ServerDatabase.getInstance(getContext().getApplicationContext());
        // Per-search item limit from ServerDatabase, handed to the session as its last argument.
        int maxItems = db.getMaxSearchItems();

        // Initialize result view
        resultSet = new SearchSession(searchQuery,
                SearchQueryFactory.createQueryBuilder(getResources().getString(R.string.server)),
                new HashMap<>(),
                maxItems);

        // A new adapter starts with no sections, so the first successful SearchTask creates them.
        resultAdapter = new SectionedAdapter(getActivity());
        setListAdapter(resultAdapter);
    }

    /**
     * Characters per line for a tab rendered across the given number of columns. The available
     * width is divided by display density, 90% of it is kept, and it is divided by 7.8 per
     * character.
     */
    private String calculateCpl(int columns) {
        ResultListActivity activity = (ResultListActivity) getActivity();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float width = activity.getAvailableWidth(columns) / displayMetrics.density;
        Log.d("ACHORDING", " width  " + width);

        // Example: a width of 360 after the density division gives 0.9 × 360 / 7.8 = 41.5,
        // truncated by the int cast to 41, so "41" is returned.
        float cpl = (int) (0.9 * width / 7.8);
        Log.d("ACHORDING", "Setting cpl as " + cpl);
        return Integer.toString((int) cpl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a successful search, or after restoring DONE_SEARCH as true, this call does not
        // search again.
        if (!searchDone) {
            // Run search query on all servers
            runSearch(ServerDatabase.getInstance(getContext().getApplicationContext()).getServerSet());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // RESULT_SET and DONE_SEARCH are read back in onCreateView when it receives a saved state.
        savedInstanceState.putSerializable("RESULT_SET", resultSet);
        savedInstanceState.putBoolean("DONE_SEARCH", searchDone);
        resultAdapter.saveState(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A row is either a TabInfo or some other item. For the other kind, its text becomes the
        // single engine name passed to runSearch, so only that engine is searched again.
        Object item = resultAdapter.getItem(position);
        if (item instanceof TabInfo) {
            TabInfo info = (TabInfo) item;
            // The tab is pushed to the library before the download starts, whether or not the
            // download later succeeds.
            info.pushToLibrary();
            downloadTab(info);
        } else {
            Collection<String> suggestions = new ArrayList<String>();
            suggestions.add(item.toString());
            runSearch(suggestions);
        }
    }

    private void downloadTab(TabInfo info) {
        try {
            // Indeterminate and cancelable dialog; TabLoadTask closes it through dismissProgress.
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.downloading_tab),
                    getString(R.string.please_wait), true, true);

            new TabLoadTask().execute(info);
        } catch (Exception e) {
            // This catch only covers showing the dialog and starting the task. Failures inside the
            // task arrive as a null handler in onTabLoaded. The alert's only button calls
            // finish().
            Log.e("ACHORDING", "Error retrieving the formatted tab from the server", e);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.error_fetching_tab).setCancelable(false).setNeutralButton(R.string.back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void runSearch(Collection<String> engines) {
        // Cleared before starting, so if the task is cancelled or never finishes, the next
        // onResume starts a full search again.
        searchDone = false;
        try {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.searching, searchQuery),
                    getString(R.string.please_wait), true, true);
            searchTask = new SearchTask().execute(engines);
        } catch (Exception e) {
            Log.e("ACHORDING", "Error searching the tab", e);
            // Closes a dialog that may already be on screen when starting the task throws.
            dismissProgress();
        }
    }

    /**
     * Cancels any running search and dismisses the progress dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (searchTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so searchDone stays false.
            searchTask.cancel(true);
        }
        dismissProgress();
    }

    /**
     * Can be called repeatedly and with no dialog; an exception from dismiss is only logged, and
     * the field is always cleared.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("ACHORDING", "Error dismissing progress dialog", e);
            }
        }
        progressDialog = null;
    }

    private class SearchTask extends AsyncTask<Collection<String>, Void, Boolean> {
        protected Boolean doInBackground(Collection<String>... engines) {
            // null means failure and true means success; any exception from refresh leaves null.
            Boolean result = null;
            try {
                // engines[0] is the collection passed to execute in runSearch, either the full
                // server set or one engine name.
                resultSet.refresh(getContext(), engines[0]);
                result = true;
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                super.onPostExecute(result);
                dismissProgress();
                // A null result shows an error alert whose button calls finish(), unless the task
                // was cancelled.
                if (result == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.error_fetching_results).setCancelable(false).setNeutralButton(R.string.back,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getActivity().finish();
                                }
                            });
                    if (!isCancelled()) {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    resultAdapter.notifyDataSetChanged();

                    // See if the sources were initialized
                    if (resultAdapter.getSectionCount() == 0) {
                        // Add sections
                        for (String engine : resultSet.getPendingEngines()) {
                            resultAdapter.addSection(engine,
                                    new TabResultAdapter(getActivity(), R.layout.result_list_item,
                                            new ArrayList<TabInfo>()));
                        }
                    }

                    // Each pending engine's next page is appended to its section.
                    // setExpanded(hasMore) marks whether that engine still has more results to
                    // fetch.
                    for (String engine : resultSet.getPendingEngines()) {
                        // Append next page
                        for (TabInfo info : resultSet.takePage(engine)) {
                            ((TabResultAdapter) resultAdapter.getSectionAdapter(engine)).add(info);
                        }

                        // Does this section have more to be searched?
                        ((TabResultAdapter) resultAdapter.getSectionAdapter(engine)).setExpanded(resultSet.hasMore(engine));
                    }

                    // A second notify is needed because rows were added after the first one.
                    resultAdapter.notifyDataSetChanged();
                    searchDone = true;
                    // The empty view's text changes to no_results only after a search has
                    // finished, not while one is running.
                    TextView emptyText = (TextView) getView().findViewById(android.R.id.empty);
                    emptyText.setText(R.string.no_results);
                }
            }catch(Exception e){
                // Any exception in this block is only logged; searchDone keeps whatever value it
                // had when the exception was thrown.
                Log.d("ACHORDING", "I've been stopped " +e.getMessage());
            }
        }
    }

    /**
     * Builds a TablatureHandler in the background for one TabInfo; a null result means the tab
     * could not be fetched.
     */
    private class TabLoadTask extends AsyncTask<TabInfo, Void, TablatureHandler> {
        protected TablatureHandler doInBackground(TabInfo... infos) {
            TabInfo info = infos[0];
            TablatureHandler handler = null;

            try {
                HashMap<String, String> portraitParams = new HashMap<String, String>();
                // The portrait URL gets the characters per line for one column and the landscape
                // URL gets it for two columns. The two URLs differ only in this cpl value.
                portraitParams.put("cpl", calculateCpl(1));
                HashMap<String, String> landscapeParams = new HashMap<String, String>();
                landscapeParams.put("cpl", calculateCpl(2));
                URL portraitUrl = SearchQueryFactory.createQueryBuilder(getResources().getString(R.string.server)).tabUrl(info.getUrl(), portraitParams);
                URL landscapeUrl = SearchQueryFactory.createQueryBuilder(getResources().getString(R.string.server)).tabUrl(info.getUrl(), landscapeParams);

                // Any exception above leaves the handler null, and onTabLoaded shows an error for
                // that case.
                handler = TabFetcher.loadTablature(getContext(), portraitUrl, landscapeUrl);
                handler.setArtist(info.getArtist());
                handler.setTab(info.getSongName());
                handler.setType(info.getType());
                handler.setRating(info.getRating());
            } catch (Exception e) {
                Log.e("ACHORDING", "Err getting tablature", e);
                handler = null;
            }

            return handler;
        }

        protected void onPostExecute(TablatureHandler handler) {
            onTabLoaded(handler);
        }


        protected void onTabLoaded(TablatureHandler handler) {
            dismissProgress();
            // Nothing is shown unless the fragment is added and has an activity. The error alert is
            // also skipped while finishing.
            if (isAdded() && getActivity() != null) {
                if (handler == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.error_fetching_tab).setCancelable(false).setNeutralButton(android.R.string.ok,
                            null);
                    if (!getActivity().isFinishing()) {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    // If the sliding pane exists, the tab opens in the pane's container. Otherwise
                    // TablatureActivity is started with the handler.
                    final SlidingPaneLayout slidingPane = (SlidingPaneLayout) getActivity().findViewById(R.id.sliding_pane);
                    if (slidingPane != null) {
                        // TablatureFragment reads the handler from the "tab_handler" extra when it
                        // has no saved state, so the extra has to be set before the fragment is
                        // added.
                        getActivity().getIntent().putExtra("tab_handler", handler);

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.tab_fragment_container, new TablatureFragment());
                        // fade transition
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.commitAllowingStateLoss();
                        final Handler handlerSlider = new Handler();
                        // After 500 ms, the pane is closed, once the fragment transaction
                        // has been committed.
                        handlerSlider.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                slidingPane.closePane();
                            }
                        }, 500);
                    } else {
                        TablatureActivity.start(getActivity(), handler);
                    }
                }
            }
        }
    }
}
