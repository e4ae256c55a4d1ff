/*
 * Entry activity of the app: on creation it lays out the main sliding-pane screen, starts crash
 * reporting, runs the favourites database migration, starts a server list updater and clears the
 * file cache. While resumed it is the static migration listener of TabDatabase. The three upgrade
 * callbacks share one progress dialog fragment, found by the tag "dialog_migration_tag": started
 * shows it, progress updates it and ended dismisses it. The options menu opens the favourites
 * screen or the preferences and about dialogs.
 */
package com.quatelix.achordingtabs;

import io.fabric.sdk.android.Fabric;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.quatelix.achordingtabs.engines.ServerListUpdater;
import com.quatelix.achordingtabs.favourites.FileUtils;
import com.quatelix.achordingtabs.favourites.TabDatabase;

public class Achording extends SlidingPaneActivity implements TabDatabase.DatabaseListener
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState, R.layout.main);

        // Registers the Crashlytics and Answers kits with Fabric for this context before the rest
        // of startup runs.
        Fabric.with(this, new Crashlytics(), new Answers());

        TabDatabase database = new TabDatabase(this);
        database.runMigration(this);
        new ServerListUpdater(this).start();
        FileUtils.clearCache(this, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and cleared in onPause, so upgrade callbacks only reach this activity
        // while it is in the foreground, and the static reference never outlives a paused
        // instance.
        TabDatabase.setMigrationListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        TabDatabase.setMigrationListener(null);
    }

    /** Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return super.inflateSearchMenu(menu, R.menu.main);
    }

    /** Handles item selections */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Stays true for the three handled items; any other id takes the superclass result.
        boolean result = true;

        FragmentManager manager = getSupportFragmentManager();
        switch (item.getItemId())
        {
            case R.id.menu_favourites:
            {
                Intent favouritesIntent = new Intent();
                favouritesIntent.setClass(this, FavoriteListActivity.class);
                startActivity(favouritesIntent);
                break;
            }
            case R.id.menu_preferences:
            {
                ServerPreferencesFragment dialog = new ServerPreferencesFragment();
                dialog.show(manager, "dialog_preferences_tag");
                break;
            }
            case R.id.menu_about:
            {
                AboutFragment aboutFragment = new AboutFragment();
                aboutFragment.show(manager, "dialog_about_tag");
                break;
            }
            default:
            {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    @Override
    public void onDatabaseUpgradeStarted(TabDatabase database)
    {
        FragmentManager manager = getSupportFragmentManager();

        // Look up the dialog through the manager as it may already be showing
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("dialog_migration_tag");
        // Created only if no dialog with the tag exists yet; it cannot be cancelled, so the user
        // waits until onDatabaseUpgradeEnded dismisses it.
        if (dialog == null)
        {
            dialog = ProgressDialogFragment.newInstance(getString(R.string.file_migration),
                    getString(R.string.please_wait), false);
            dialog.setCancelable(false);
        }

        // A fragment found by tag may already be attached, so showing is skipped then to avoid
        // adding it twice.
        if (!dialog.isAdded())
        {
            dialog.show(manager, "dialog_migration_tag");
        }
    }

    @Override
    public void onDatabaseUpgradeProgress(TabDatabase database, float percent)
    {
        FragmentManager manager = getSupportFragmentManager();

        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("dialog_migration_tag");
        // Percent is scaled by 100 and truncated, so 0.257 becomes 25; the cast assumes the
        // fragment's dialog is a ProgressDialog.
        if (dialog != null)
        {
            ((ProgressDialog) dialog.getDialog()).setProgress((int) (100 * percent));
        }
    }

    @Override
    public void onDatabaseUpgradeEnded(TabDatabase database, boolean success)
    {
        FragmentManager manager = getSupportFragmentManager();

        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("dialog_migration_tag");
        // Dismissed only if attached; a missing dialog means there is nothing to close.
        if (dialog != null && dialog.isAdded())
        {
            dialog.dismiss();
        }
    }
}
