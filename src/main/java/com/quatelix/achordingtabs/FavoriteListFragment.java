package com.quatelix.achordingtabs;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.s;
import android.support.v4.app.v;
import android.support.v4.widget.SlidingPaneLayout;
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

public class FavoriteListFragment extends v
{
    private TablatureAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.favourites_list_fragment, container, false);
    }

    @Override
    public void a(View view, final Bundle savedInstanceState)
    {
        super.a(view, savedInstanceState);
        adapter = new TablatureAdapter(j(), R.layout.result_list_item);
        a(adapter);
        // The list is registered for context menus so the delete item below can appear.
        a(a());

        // Fill spinner with sort by items
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                j(), R.array.favouritesSortBy,
                R.layout.simple_spinner_dropdown_item);

        // Specify the layout to use when the list of choices appears
        spinnerAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        android.support.v7.app.a_2 actionBar = ((android.support.v7.app.c) k()).f();

        // Choosing a sort option reloads the whole favourites list; the selection is read back in
        // doInBackground.
        actionBar.a(spinnerAdapter, new android.support.v7.app.a_2.c()
        {
            @Override
            public boolean a(int itemPosition, long itemId)
            {
                // A fresh task is made each time because an AsyncTask can only be executed once.
                new FavoriteListTask().execute();
                return true;
            }
        });
    }

    @Override
    public void a(final ListView list, View view, final int position,
            final long id)
    {
        super.a(list, view, position, id);

        // Get the tab handler of the selected item
        TablatureHandler handler = adapter.getItem(position);
        final SlidingPaneLayout slidingLayout = (SlidingPaneLayout) k()
                .findViewById(R.id.sliding_pane);
        if (slidingLayout != null)
        {
            // On a large screen so dynamically load the tablature view fragment.
            // Place the tab handler into the intent as an extra
            k().getIntent().putExtra("tab_handler", handler);

            // Create the new tab fragment and give it a fade in transition
            s transaction = m().a();
            TablatureFragment tabFragment = new TablatureFragment();
            transaction.a(R.id.tab_fragment_container, tabFragment);
            // 4099 is the fade transition value.
            transaction.a(4099);
            transaction.b();

            // Update the sliding pane after a 1/2 second delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    slidingLayout.c();
                }
            }, 500L);
        }
        else
        {
            // On a phone so have to load the tablature activity
            TablatureActivity.start(j(), handler);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE,
                l().getString(R.string.favorites_delete));
    }

    @Override
    public boolean b(final MenuItem item)
    {

        boolean result = true;

        switch (item.getItemId())
        {
            // The only added context item uses Menu.NONE as its id, so every id 0 item is treated
            // as delete.
            case Menu.NONE:
                // Get the selected favourite and remove it from server and database
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                TablatureHandler handler = adapter.getItem(info.position);
                // Removal is sent to the service, then the adapter, then the database; none is
                // rolled back if a later step fails.
                handler.sendToService(TablatureHandler.TabAction.REMOVE);
                adapter.remove(handler);
                adapter.notifyDataSetChanged();
                TabDatabase database = new TabDatabase(j());
                database.open();
                database.deleteFavorite(handler.getTabId());
                database.close();
                break;
            default:
                result = super.b(item);
        }

        return result;
    }

    /**
     * Safe to call repeatedly; progressDialog is always null afterwards so a stale dialog is never
     * reused.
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
                // Dismiss can throw if the owning window is already gone, so the error is only
                // logged.
                Log.e("ACHORDING", "Error dismissing progress dialog", ex);
            }
        }
        progressDialog = null;
    }

    class FavoriteListTask extends AsyncTask<Void, Void, ArrayList<TablatureHandler>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Dismiss any currently opened progress dialog before showing a new one
            dismissProgressDialog();
            progressDialog = ProgressDialog
                    .show(j(),
                            a(R.string.favorites_loading),
                            a(R.string.please_wait),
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
                TabDatabase database = new TabDatabase(j());
                database.open();

                // Defaults to artist when there is no activity or action bar, or the spinner
                // position is neither 0 nor 1.
                String sortBy = "artist";
                android.support.v7.app.c activity = (android.support.v7.app.c) k();
                if (activity != null && activity.f() != null)
                {
                    // Spinner positions 0 and 1 must follow the order of the favouritesSortBy
                    // array.
                    switch (activity.f().a())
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
                while (curs.moveToNext())
                {
                    TablatureHandler handler = TablatureHandler.fromCursor(j(), curs);
                    favourites.add(handler);
                }
                // Cursor and database are not closed if an exception is thrown first.
                curs.close();

                database.close();
            }
            catch (Exception ex)
            {
                Log.e("ACHORDING", "Error creating the favorite list ", ex);
                // Null marks a failed load so showFavorites can tell it apart from an empty list.
                favourites = null;
            }

            return favourites;
        }

        @Override
        protected void onPostExecute(final ArrayList<TablatureHandler> result)
        {
            showFavorites(result);
        }

        protected void showFavorites(ArrayList<TablatureHandler> favorites)
        {
            // Check if the favourites could be loaded, if not display a snackbar.
            // Display no favorites as empty message
            dismissProgressDialog();
            // The view may be null if the fragment was destroyed while loading.
            View view = r();
            if (favorites == null)
            {
                if (view != null)
                {
                    // On failure the old list contents are kept and only a snackbar is shown.
                    Snackbar.a(r(), R.string.favorites_failed_load, 0).a();
                }
            }
            else
            {
                adapter.clear();
                for (TablatureHandler handler : favorites)
                {
                    adapter.add(handler);
                }
                adapter.notifyDataSetChanged();
            }

            if (view != null)
            {
                TextView empty = (TextView) view.findViewById(android.R.id.empty);
                // The empty text is set after loading so "no favorites" does not flash while the
                // load is running.
                empty.setText(R.string.no_favorites);
            }
        }
    }
}
