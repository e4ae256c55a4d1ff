/*
 * Shows the stored favourite tabs in a list whose order comes from a sort-by spinner in the action
 * bar. Each spinner selection runs a FavoriteListTask, which reads the favourites from TabDatabase
 * on a background thread and refills the shared adapter on the UI thread; one progress dialog is
 * held in a field while it runs. Tapping an item opens the tab beside the list when the layout has
 * a sliding pane, and otherwise in a separate activity. A long press offers delete, which removes
 * the favourite from the service, the adapter and the database.
 */
package com.quatelix.achordingtabs;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelix.achordingtabs.adapters.TablatureAdapter;
import com.quatelix.achordingtabs.favourites.TabDatabase;
import com.quatelix.achordingtabs.tab.TablatureHandler;

import java.util.ArrayList;

public class FavoriteListFragment extends ListFragment
{
    /**
     * Created in onViewCreated; the load task, the click handler and the delete action all read or
     * change it.
     */
    private TablatureAdapter adapter;
    /**
     * The one loading dialog, or null; dismissProgressDialog closes it and resets the field.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.favourites_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TablatureAdapter(getContext(), R.layout.result_list_item);
        setListAdapter(adapter);
        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        // Fill spinner with sort by items
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                getContext(), R.array.favouritesSortBy,
                R.layout.simple_spinner_dropdown_item);

        // Specify the layout to use when the list of choices appears
        spinnerAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The list is loaded only from this callback, so every spinner selection reruns the query
        // with the newly chosen sort order.
        actionBar.setListNavigationCallbacks(spinnerAdapter, new ActionBar.OnNavigationListener()
        {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId)
            {
                // A fresh task is created each time, as an AsyncTask instance can be executed only
                // once.
                new FavoriteListTask().execute();
                return true;
            }
        });
    }

    @Override
    public void onListItemClick(final ListView list, View view, final int position,
            final long id)
    {
        super.onListItemClick(list, view, position, id);

        // Get the tab handler of the selected item
        TablatureHandler handler = adapter.getItem(position);
        // A null lookup means this layout has no sliding pane, so the tab is opened in its own
        // activity instead.
        final SlidingPaneLayout slidingLayout = (SlidingPaneLayout) getActivity()
                .findViewById(R.id.sliding_pane);
        if (slidingLayout != null)
        {
            // On a large screen so dynamically load the tablature view fragment.
            // Place the tab handler into the intent as an extra
            getActivity().getIntent().putExtra("tab_handler", handler);

            // Create the new tab fragment and give it a fade in transition
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // No arguments are given to the fragment; the handler is carried only on the host
            // activity's intent, which is set before the commit.
            TablatureFragment tabFragment = new TablatureFragment();
            transaction.replace(R.id.tab_fragment_container, tabFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();

            // Update the sliding pane after a 1/2 second delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on the UI thread once the 500 ms delay has passed, after the replace
                    // transaction has been committed.
                    slidingLayout.closePane();
                }
            }, 500L);
        }
        else
        {
            // On a phone so have to load the tablature activity
            TablatureActivity.start(getContext(), handler);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The delete item uses Menu.NONE (0) for group, id and order, and onContextItemSelected
        // recognises it by that same id.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE,
                getResources().getString(R.string.favorites_delete));
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {

        boolean result = true;

        switch (item.getItemId())
        {
            // Matches the delete item added in onCreateContextMenu; any other id falls to the
            // superclass.
            case Menu.NONE:
                // Get the selected favourite and remove it from server and database
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                TablatureHandler handler = adapter.getItem(info.position);
                // Removal runs in three steps: the service first, then the adapter so the row
                // vanishes at once, then the database, which is opened and closed just for this
                // single delete.
                handler.sendToService(TablatureHandler.TabAction.REMOVE);
                adapter.remove(handler);
                adapter.notifyDataSetChanged();
                TabDatabase database = new TabDatabase(getContext());
                database.open();
                database.deleteFavorite(handler.getTabId());
                database.close();
                break;
            default:
                result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Exceptions from dismiss are logged rather than thrown, and the field is set to null in every
     * case so a stale dialog is never dismissed twice.
     */
    private void dismissProgressDialog()
    {
        // Check if the progress dialog is still active and close it
        if (progressDialog != null && progressDialog.isShowing())
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception ex)
            {
                Log.e("ACHORDING", "Error dismissing progress dialog", ex);
            }
        }
        progressDialog = null;
    }

    /**
     * Inner class, so it uses the fragment's context, activity and fields directly; its result is
     * the loaded handlers, or null when loading failed.
     */
    class FavoriteListTask extends AsyncTask<Void, Void, ArrayList<TablatureHandler>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Dismiss any currently opened progress dialog before showing a new one
            dismissProgressDialog();
            progressDialog = ProgressDialog
                    .show(getContext(),
                            getString(R.string.favorites_loading),
                            getString(R.string.please_wait),
                            true);
        }

        /** Loads the data in the background */
        @Override
        protected ArrayList<TablatureHandler> doInBackground(final Void... arg0)
        {
            ArrayList<TablatureHandler> favourites = new ArrayList<TablatureHandler>();
            try
            {
                // Create the database and fetch the favourites
                TabDatabase database = new TabDatabase(getContext());
                database.open();

                // Defaults to artist: index 0 keeps artist and index 1 gives tab, while any other
                // index, or a missing activity or action bar, also leaves artist.
                String sortBy = "artist";
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                // The activity can be null here if the fragment was detached while the task ran.
                if (activity != null && activity.getSupportActionBar() != null)
                {
                    switch (activity.getSupportActionBar().getSelectedNavigationIndex())
                    {
                        case 0:
                            sortBy = "artist";
                            break;
                        case 1:
                            sortBy = "tab";
                            break;
                    }
                }

                // Iterate through the favourites and add them to the tab handler array
                Cursor curs = database.getAllFavorites(sortBy);
                // A new cursor starts before the first row, so moveToNext visits every row once,
                // and each row is turned into a handler.
                while (curs.moveToNext())
                {
                    TablatureHandler handler = TablatureHandler.fromCursor(getContext(), curs);
                    favourites.add(handler);
                }
                curs.close();

                database.close();
            }
            catch (Exception ex)
            {
                Log.e("ACHORDING", "Error creating the favorite list ", ex);
                // Null tells showFavorites that loading failed, as distinct from an empty list,
                // which means there are no favourites.
                favourites = null;
            }

            return favourites;
        }

        @Override
        protected void onPostExecute(final ArrayList<TablatureHandler> result)
        {
            // Runs on the UI thread, so the adapter and views can be touched here.
            showFavorites(result);
        }

        protected void showFavorites(ArrayList<TablatureHandler> favorites)
        {
            // Check if the favourites could be loaded, if not display a snackbar.
            // Display no favorites as empty message
            dismissProgressDialog();
            View view = getView();
            // On failure the adapter keeps its previous rows, and a snackbar is shown only if the
            // view still exists.
            if (favorites == null)
            {
                if (view != null)
                {
                    Snackbar.make(getView(), R.string.favorites_failed_load, Snackbar.LENGTH_LONG).show();
                }
            }
            else
            {
                // Cleared and then refilled so the list matches the newly sorted result exactly.
                adapter.clear();
                for (TablatureHandler handler : favorites)
                {
                    adapter.add(handler);
                }
                adapter.notifyDataSetChanged();
            }

            // The empty text is set only after a load finishes, whether it succeeded or not, so
            // the no favourites message appears once loading is done.
            if (view != null)
            {
                TextView empty = (TextView) view.findViewById(android.R.id.empty);
                empty.setText(R.string.no_favorites);
            }
        }
    }
}
