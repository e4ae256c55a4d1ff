/*
 * Shows one downloaded tab in a WebView and lets the user save or remove it as a favourite, toggle
 * full screen and auto-scroll. The TablatureHandler comes from the saved state or the host
 * intent's "tab_handler" extra, and it picks the file for the current orientation, which is forced
 * to portrait in multi-window mode. The seek bar drives a Timer that posts one-pixel scrolls to
 * the thread that built the listener, and onPause cancels that timer. Adding a favourite notifies the
 * service and then saves files and a database row in FavouriteSaveTask. Removing one deletes the
 * row directly. Both swap the two menu items, whose first state depends on whether the tab id is
 * -1.
 */
package com.quatelix.achordingtabs;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.quatelix.achordingtabs.favourites.TabDatabase;
import com.quatelix.achordingtabs.tab.TablatureHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The main screen that displays the tablature
 */
public class TablatureFragment extends Fragment {

    /**
     * Saves the tab's files, adds a favourites row, and stores the new row id on the handler;
     * returns 1 on success and 0 on any exception.
     */
    class FavouriteSaveTask extends AsyncTask<TablatureHandler, Void, Integer> {

        TablatureHandler handler = null;

        @Override
        protected Integer doInBackground(TablatureHandler... handlers) {
            int result = 0;
            try {
                this.handler = handlers[0];
                // Files are saved before the row is added, because the row records the portrait
                // file's name.
                handler.saveToExternal(getContext());
                TabDatabase db = new TabDatabase(getContext()).open();
                long id = db.addFavorite(handler.getArtist(),
                        handler.getTab(),
                        handler.getPortraitFile().getName(),
                        handler.getType(),
                        handler.getRating());
                // A tab id other than -1 makes updateFavouriteItems show the remove item, and
                // removeFavourite deletes by this id.
                handler.setTabId(id);
                db.close();
                result = 1;
            } catch (Exception e) {
                Log.e("ACHORDING", "Error saving tab", e);
            }

            return result;
        }

        protected void onPostExecute(Integer result) {
            onSaveFinished(result);
        }


        protected void onSaveFinished(Integer result) {
            // Shows a success or error snackbar only while the fragment is added and has an
            // activity. The menu items swap only on success.
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                if (result.intValue() == 0) {
                    Snackbar
                            .make(getView(), R.string.save_favorite_error, Snackbar.LENGTH_LONG)
                            .show();

                } else {
                    Snackbar
                            .make(getView(), R.string.save_favorite_success, Snackbar.LENGTH_LONG)
                            .show();
                    favouriteAddItem.setVisible(false);
                    favouriteRemoveItem.setVisible(true);
                }
            }
        }
    }

    /**
     * Parceled into the state bundle under "tab_handler" in onSaveInstanceState and read back from
     * the same key, so a tab id set after saving survives recreation.
     */
    private TablatureHandler tablatureHandler;
    private WebView webView;
    private SeekBar autoScrollSeekBar;

    /**
     * Replaced on every seek bar change. Null until the first change.
     */
    private Timer autoScrollTimer;

    private MenuItem favouriteAddItem;
    private MenuItem favouriteRemoveItem;

    private ImageButton fullScreenButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.tabview_fragment, container, false);

        // The saved state wins over the intent extra, because the intent still holds the handler
        // as it was before any favourite save changed its id.
        if (savedInstanceState != null && savedInstanceState.containsKey("tab_handler")) {
            tablatureHandler = savedInstanceState.getParcelable("tab_handler");
        } else {
            tablatureHandler = getActivity().getIntent().getParcelableExtra("tab_handler");
        }
        // The context is set again on every creation, whichever source the handler came from.
        tablatureHandler.setContext(getContext());
        setHasOptionsMenu(true);
        updateFavouriteItems();


        // Stays about:blank if getFileUrl throws, so the WebView still loads something.
        String url = "about:blank";
        try {
            int orientation = getResources().getConfiguration().orientation;
            // Multi-window mode exists only from API 24. In it the portrait file is always used,
            // whatever the configuration says.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }

            url = tablatureHandler.getFileUrl(orientation).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tablatureHandler != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(tablatureHandler.getTab());
        }

        webView = layout.findViewById(R.id.WebView01);

        // Zoom controls are enabled and the fixed-width font size is 13.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultFixedFontSize(13);
        webView.loadUrl(url);

        fullScreenButton = layout.findViewById(R.id.fullScreenButton);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goFullScreen is the opposite of showing. The bar call and the icon swap happen
                // at once, while the window flag changes wait 300 ms.
                final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                final boolean showing = actionBar.isShowing();
                boolean goFullScreen;
                if (showing) {
                    actionBar.hide();
                    goFullScreen = true;
                    fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_black_24dp);
                } else {
                    actionBar.show();
                    goFullScreen = false;
                    fullScreenButton.setImageResource(R.drawable.ic_fullscreen_black_24dp);
                }

                final boolean fullScreenFlag = goFullScreen;
                final Window window = getActivity().getWindow();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        // FLAG_FULLSCREEN works on every API level. From 19 immersive system UI
                        // flags are added, and from 14 to 18 only low-profile mode is set.
                        if (fullScreenFlag) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (fullScreenFlag) {
                                // Hides both the navigation and status bars. Immersive mode keeps
                                // them hidden until the user swipes them back.
                                int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE;

                                window.getDecorView().setSystemUiVisibility(flags);

                                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                    @Override
                                    public void onSystemUiVisibilityChange(int visibility) {
                                        // When the system clears SYSTEM_UI_FLAG_FULLSCREEN, for
                                        // example after a swipe, the bar, the icon and the window
                                        // flag return to the non-full-screen state. The listener
                                        // stays installed after full screen is left.
                                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                            actionBar.show();
                                            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_black_24dp);
                                            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                        } else {
                                            actionBar.hide();
                                            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_black_24dp);
                                        }
                                    }
                                });
                            } else {
                                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            window.getDecorView().setSystemUiVisibility(fullScreenFlag ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
                        }
                    }
                }, 300);
            }
        });

        autoScrollSeekBar = layout.findViewById(R.id.autoScrollSeekBar);
        autoScrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            final Handler handler;

            {
                // Created in the initializer, so it is bound to the looper of the thread building
                // the listener, and the scrolls run there rather than on the Timer thread.
                handler = new Handler();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fades the bar to 30% opacity once touching ends. onStartTrackingTouch restores
                // it to full opacity, and fillAfter keeps the end value.
                final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
                alpha.setFillAfter(true);
                alpha.setDuration(300);
                autoScrollSeekBar.startAnimation(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                final AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
                alpha.setFillAfter(true);
                alpha.setDuration(300);
                autoScrollSeekBar.startAnimation(alpha);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (autoScrollTimer != null) {
                    // Every change stops the old timer, so at most one timer scrolls, and progress
                    // 0 leaves scrolling stopped.
                    autoScrollTimer.cancel();
                }
                if (progress > 0) {
                    autoScrollTimer = new Timer("autoscrolltimer");

                    autoScrollTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.scrollBy(0, 1);
                                }
                            });
                        }
                    }, 0, (int) (100 - 0.95 * progress));
                }
            }
        });

        return layout;

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("tab_handler", tablatureHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fades the seek bar and the full screen button to 30% opacity over one second, using a
        // separate animation object for each view.
        final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
        alpha.setDuration(1000);
        alpha.setFillAfter(true);
        autoScrollSeekBar.startAnimation(alpha);

        AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0.3f);
        alpha2.setDuration(1000);
        alpha2.setFillAfter(true);
        fullScreenButton.startAnimation(alpha2);
    }

    @Override

    public void onPause() {
        super.onPause();
        // The timer is not recreated when the fragment comes back, so auto-scroll stays stopped
        // until the seek bar changes again.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer.purge();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tab, menu);
        // updateFavouriteItems is called both here and during view creation, and it does nothing
        // until both items are non-null.
        favouriteAddItem = menu.findItem(R.id.menu_favourite_add);
        favouriteRemoveItem = menu.findItem(R.id.menu_favourite_remove);
        updateFavouriteItems();
    }

    /**
     * A tab id of -1 shows only the add item, any other id shows only the remove item, and a null
     * handler hides both.
     */
    private void updateFavouriteItems() {
        if (favouriteAddItem != null && favouriteRemoveItem != null) {
            if (tablatureHandler != null) {
                if (tablatureHandler.getTabId().longValue() == -1) {
                    favouriteAddItem.setVisible(true);
                    favouriteRemoveItem.setVisible(false);
                } else {
                    favouriteAddItem.setVisible(false);
                    favouriteRemoveItem.setVisible(true);
                }
            } else {
                favouriteAddItem.setVisible(false);
                favouriteRemoveItem.setVisible(false);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_favourite_add:
                addFavourite();
                break;
            case R.id.menu_favourite_remove:
                removeFavourite();
                break;
        }
        // Returns true for every item, including ids not handled by the switch.
        return true;
    }

    private void addFavourite() {
        if (tablatureHandler != null) {
            // The service is notified before the save task runs, so the notification is sent even
            // if the save later fails.
            tablatureHandler.sendToService(TablatureHandler.TabAction.ADD);
            new FavouriteSaveTask().execute(tablatureHandler);
        }
    }

    private void removeFavourite() {
        if (tablatureHandler != null) {
            tablatureHandler.sendToService(TablatureHandler.TabAction.REMOVE);
            // The delete runs on the calling thread, by the id stored on the handler. The items
            // swap only if deleteFavorite returns true.
            TabDatabase db = new TabDatabase(getContext()).open();
            if (db.deleteFavorite(tablatureHandler.getTabId())) {
                tablatureHandler.setTabId(-1L);
                Snackbar
                        .make(getView(), R.string.remove_favorite_success, Snackbar.LENGTH_LONG)
                        .show();
                favouriteAddItem.setVisible(true);
                favouriteRemoveItem.setVisible(false);
            } else {
                Snackbar
                        .make(getView(), R.string.remove_favorite_error, Snackbar.LENGTH_LONG)
                        .show();
            }
            db.close();
        }
    }

}
