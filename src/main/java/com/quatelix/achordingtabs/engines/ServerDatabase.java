/*
 * Process-wide access to TabDatabase for server availability, server selection and the
 * maximum-search-items preference. The first getInstance call opens the database with its context,
 * and later calls reuse that instance and ignore their context. Both list reads drain the cursor's
 * "server" column and close the cursor before returning.
 */
package com.quatelix.achordingtabs.engines;

import android.content.Context;
import android.database.Cursor;

import com.quatelix.achordingtabs.favourites.TabDatabase;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class ServerDatabase {

	private static ServerDatabase instance = null;
	private TabDatabase database;
	
	private ServerDatabase(Context context){
		database = new TabDatabase(context).open();
	}
	
	public synchronized static ServerDatabase getInstance(Context context){
		if(instance == null) instance = new ServerDatabase(context);
		return instance;
	}
	
	
	
	public String lookupServer(String server){
		return database.getServerCode(server);
	}
	
	public Collection<String> getServers(){
		LinkedList<String> servers = new LinkedList<String>();
		Cursor serversCursor = database.getAvailableServers();
		int servCol = serversCursor.getColumnIndex("server");
		while(serversCursor.moveToNext()){
			servers.add(serversCursor.getString(servCol));
		}
		serversCursor.close();
		return servers;
	}

	public void setServerEnabled(String server, boolean enabled){
		database.setServerActive(server, enabled);
	}
	
	/**
	 * Unlike getServers, this reads only the selected servers and returns a set, so repeated names
	 * collapse to one.
	 */
	public Set<String> getServerSet(){
		HashSet<String> serversSet = new HashSet<String>();
		Cursor serversCursor =database.getSelectedServers();
		int serverCol = serversCursor.getColumnIndex("server");
		while(serversCursor.moveToNext()){
			serversSet.add(serversCursor.getString(serverCol));
		}
		serversCursor.close();
		return serversSet;
	}

	/**
	 * Falls back to 15 when reading or parsing the stored value throws, for example when the value
	 * is not a number.
	 */
	public int getMaxSearchItems(){
		int maxSearch=15;
		try{
			maxSearch = Integer.parseInt(database.getUserPref("MAX_SEARCH_ITEMS"));
		}catch(Exception e){}
		return maxSearch;
	}

	/**
	 * Stored as decimal text, the form that getMaxSearchItems parses back.
	 */
	public void setMaxSearchItems(int maxItems){
		database.setUserPref("MAX_SEARCH_ITEMS",((Integer)maxItems).toString());
	}

}
