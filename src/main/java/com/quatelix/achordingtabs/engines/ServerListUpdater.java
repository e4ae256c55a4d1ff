/*
 * Background thread that refreshes the stored list of available servers about once an hour. Each
 * pass downloads the server list from the availability URL of the configured server, clears the
 * stored availability, and marks each listed server available again. If the count of available
 * servers changed, it shows a toast on the UI thread. A failure in a pass is logged and the loop
 * sleeps and tries again, while an interrupt during the sleep ends the loop.
 */
package com.quatelix.achordingtabs.engines;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.quatelix.achordingtabs.R;
import com.quatelix.achordingtabs.search.SearchQueryFactory;
import com.quatelix.achordingtabs.search.TabFetcher;
import com.quatelix.achordingtabs.server.ServerInfo;
import com.quatelix.achordingtabs.favourites.TabDatabase;

import java.util.Collection;

public class ServerListUpdater extends Thread {
	
	private boolean running = true;
	
	private Activity activity;
	public ServerListUpdater(Activity activity){
		this.activity=activity;
	}
	@Override
	public void run(){
		TabDatabase database = new TabDatabase(activity);
		while(isRunning()){
			try{
				Collection<ServerInfo> servers = TabFetcher.parseServers(SearchQueryFactory.createQueryBuilder(
						activity.getResources().getString(R.string.server)).availabilityUrl());
				database.open();
				Cursor availableServers = database.getAvailableServers();
				// The old count is taken before the reset so it can be compared with the sum of
				// the makeServerAvailable results for the new list.
				long currentAvailable = availableServers.getCount();
				availableServers.close();
				database.resetAvailableServers();
				int available=0;
				for(ServerInfo server:servers){
					available+= (database.makeServerAvailable(server.getName(), server.getId()));
				}
				database.close();
				if(available !=currentAvailable){
					// Posted to the UI thread, where the toast is shown.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(
									activity,
									activity.getString(R.string.server_list_updated), Toast.LENGTH_LONG);
							toast.show();
						}
					});
				}
				
			}
			catch(Exception e){
				Log.w("ACHORDING", "Exception while updating servers,it may be only the inet connection");
			}
			try {
				Thread.sleep(3600000);
			} catch (InterruptedException e) {
				Log.d("ACHORDING", "Some madafaka woke up, dammit... i may be dying!!!!");
				running = false;
			}
		}
	}
	public boolean isRunning(){
		return running;
	}
}
