/*
 * Screen that hosts a tab view: it sets up the tabview layout through SlidingPaneActivity and
 * inflates the results search menu. start opens it with a TablatureHandler in the "tab_handler"
 * extra.
 */
package com.quatelix.achordingtabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.quatelix.achordingtabs.tab.TablatureHandler;

public class TablatureActivity extends SlidingPaneActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState, R.layout.tabview);
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        getSupportActionBar().setHomeButtonEnabled(true);
        
        getSupportActionBar().setDisplayUseLogoEnabled(false);
	}
	
	public static void start(Context ctx, TablatureHandler handler) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(ctx, TablatureActivity.class);
        // "tab_handler" is the key that TablatureFragment reads from the intent when it has no
        // saved state.
        intent.putExtra("tab_handler", handler);
        ctx.startActivity(intent);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the same results menu as the search screen, through the shared inflateSearchMenu
		// helper.
		return super.inflateSearchMenu(menu, R.menu.results);
    }

}
