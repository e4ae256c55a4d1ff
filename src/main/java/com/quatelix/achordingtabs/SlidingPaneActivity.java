package com.quatelix.achordingtabs;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * A base activity class for action bar functionality and sliding panes.
 */
public class SlidingPaneActivity extends AppCompatActivity {
	private SlidingPaneLayout slidingPane;
	
	/**
	 * Inflate and show the ad banner from AdMob.  Search components are not initialized
	 * here because they require custom implementation for each activity.
	 * 
	 * @param icicle the instance state
	 * @param layoutId the layout to show
	 */
	protected void setupContent(Bundle icicle, int layoutId) {		
		// The base onCreate runs here, so subclasses call this in place of super.onCreate and
		// before touching any view.
		super.onCreate(icicle);
		setContentView(layoutId);

		//grab the ad view and load an ad.
		final AdView adView = (AdView) findViewById(R.id.adView);
		// Layouts without an ad banner skip ad setup entirely.
		if (adView != null) {
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();

					Log.d("ACHORDING", "Ad loaded");
					// The banner is shown only once an ad arrives and is removed from layout when
					// loading fails, so no empty space is left behind.
					adView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

					Log.e("ACHORDING", "Ad failed to load");
					adView.setVisibility(View.GONE);
				}
			});
			
			AdRequest adReq = new AdRequest.Builder().build();
			// A missing ads class at runtime is caught here so the activity still opens without a
			// banner.
			try {
				adView.loadAd(adReq);
			} catch (NoClassDefFoundError ex) {
				Crashlytics.logException(ex);
			}
		}
		
		//grab the sliding pane if the layout has one.
		slidingPane = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
		if (slidingPane != null) {
			// The shadow and fade settings apply only to layouts that contain a sliding pane;
			// other layouts leave the field null.
			slidingPane.setParallaxDistance((int) getResources().getDimension(R.dimen.parallaxDistance));
			slidingPane.setShadowResourceLeft(R.drawable.pane_shadow_left);
			slidingPane.setShadowResourceRight(R.drawable.pane_shadow_right);
			slidingPane.setCoveredFadeColor(ContextCompat.getColor(this, R.color.fade_slider));
			slidingPane.setSliderFadeColor(ContextCompat.getColor(this, R.color.fade_slider));
		}
	}
	
	/**
	 * Lets the sliding pane handle the finish request first when its state allows it,
	 * otherwise finishes this activity.
	 */
	@Override
	public void finish() {
		// While the pane can slide and is not open, the request opens the pane and the
		// activity stays open; a later finish then closes it.
		if (slidingPane != null && slidingPane.isSlideable() && !slidingPane.isOpen()) {
			slidingPane.openPane();
		} else {
			super.finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		//reset the sliding pane on resume instead of remembering its previous state.
		if (slidingPane != null) {
			// Runs on every resume, including the first after setupContent.
			slidingPane.openPane();
		}
	}

	/**
	 * Inflates the given menu and sets up its search view, if any.
	 * 
	 * @param menu the menu to inflate
	 * @param menuId the resource id to load
	 * @return always true
	 */
	public boolean inflateSearchMenu(Menu menu, int menuId) {
		//get the menu inflater
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuId, menu);
		
		//get the menuitem bound to the searchview
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		if (searchItem != null) {
			//grab the manager
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			// This assumes the search item's action view is a SearchView; another view type fails
			// the cast.
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			
			searchView.setQueryHint(getString(R.string.search_hint));
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}
		
		return true;
	}
	
	/**
	 * Override this method to provide app-specific menu behaviors
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		
		switch(item.getItemId()) {
			// The home button goes through finish(), so it follows the same pane rule as other
			// finish requests.
			case android.R.id.home:
				finish();
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		
		return retVal;
	}

	/**
	 * @return the slidingPane
	 */
	protected SlidingPaneLayout getSlidingPane() {
		return slidingPane;
	}
}
