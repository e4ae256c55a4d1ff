package com.quatelix.achordingtabs;

import android.os.Bundle;

public class FavoriteListActivity extends SlidingPaneActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState, R.layout.favourites_activity);
        // Action bar flags are set before switching to list navigation.
        f().c(true);
        f().b(true);
        f().a(false);
        // List navigation mode
        f().a(1);
    }
}
