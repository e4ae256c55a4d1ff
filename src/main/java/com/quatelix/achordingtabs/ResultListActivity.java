package com.quatelix.achordingtabs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;

public class ResultListActivity extends SlidingPaneActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Create the action bar and configure
        super.setupContent(savedInstanceState, R.layout.result_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    /** Called with existing activity is displayed and new instance is launched */
    @Override
    protected void onNewIntent(final Intent intent)
    {
        // The new intent is stored so later getIntent calls see it, not the launching one.
        setIntent(intent);
        ResultListFragment fragment =
                (ResultListFragment) getSupportFragmentManager().
                        findFragmentById(R.id.results_list_fragment);
        // The results fragment is assumed to be in the layout; if it is missing this throws a
        // NullPointerException.
        fragment.handleIntent(intent);
    }

    /** Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return super.inflateSearchMenu(menu, R.menu.results);
    }

    /**
     * Gets the available display width for both orientations
     * @param orientation the orientation to calculate for
     * @return returns the available width
     */
    @SuppressLint("NewApi")
    public float getAvailableWidth(final int orientation)
    {
        WindowManager windowManager = getWindowManager();
        // Get width of device display for given orientation
        Display display = windowManager.getDefaultDisplay();
        int deviceWidth;
        int deviceHeight;
        // getRealSize only exists from API 17 on; older devices report size without the navigation
        // bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Devices before API 17
            deviceWidth = display.getWidth();
            deviceHeight = display.getHeight();
        }
        else
        {
            // Real size includes the area of any navigation bar
            Point point = new Point();
            display.getRealSize(point);
            deviceWidth = point.x;
            deviceHeight = point.y;
        }

        float availableSize;
        // If the requested orientation matches the current one the current width is used,
        // otherwise the height stands in as width when rotated. Example: 1080x1920 in portrait
        // asked for landscape gives 1920.
        if (getResources().getConfiguration().orientation == orientation)
        {
            availableSize = deviceWidth;
        }
        else
        {
            availableSize = deviceHeight;
        }

        // In landscape take off the width of the result list
        if (getSlidingPane() != null && orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            availableSize -= getSlidingPane().findViewById(
                    R.id.results_list_fragment).getWidth();
        }

        return availableSize;
    }
}
