/*
 * Hosts the favourites screen through the shared sliding-pane setup, enabling up navigation and
 * switching the action bar to list navigation so the fragment can supply a sort-by spinner.
 */
package com.quatelix.achordingtabs;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

public class FavoriteListActivity extends SlidingPaneActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState, R.layout.favourites_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // List navigation mode
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    }
}
