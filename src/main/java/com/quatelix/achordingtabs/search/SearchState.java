/*
 * Holds the query, the fixed parameters and the queued engine page requests of a search, and turns
 * them into one server call. Callers queue requests with addPendingIndex. fetch sends them all in
 * a single search URL and clears the queue, and it returns an empty result without any request
 * when nothing is queued.
 */
package com.quatelix.achordingtabs.search;

import android.content.Context;

import com.quatelix.achordingtabs.engines.ResultsByEngine;
import com.quatelix.achordingtabs.engines.ServerDatabase;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;

public class SearchState implements Serializable{
	SearchQueryBuilder queryBuilder;
	String baseUrl;
	HashMap<String,String> params = new HashMap<String,String>();
	HashMap<String,String> pendingIndexes = new HashMap<String,String>();
	
	public SearchState(String baseUrl, HashMap<String,String> params, SearchQueryBuilder queryBuilder){
		this.baseUrl=baseUrl;
		this.params=params;
		this.queryBuilder=queryBuilder;
		
	}
	public void addPendingIndex(String server, String index){
		pendingIndexes.put(server, index);
	}
	
	
	public ResultsByEngine fetch(Context context) throws IOException{
		ResultsByEngine results;
		if(pendingIndexes.size()==0){
			results = new ResultsByEngine();
		}else{
			StringBuilder servers = new StringBuilder();
			String masterIndex=null;
			// Copied so that the per-call index and engines entries stay out of the stored params.
			HashMap<String,String> params = new HashMap<String, String>(this.params);
			for(String server: pendingIndexes.keySet()){
				servers.append(ServerDatabase.getInstance(context).lookupServer(server))
				.append(",");
				// The request carries a single index, taken from whichever engine the loop visits
				// last.
				masterIndex=pendingIndexes.get(server);
			}
			if(masterIndex!=null)params.put("index", masterIndex);
			// Drops the trailing comma; the queue is non-empty here, so at least one code was
			// appended.
			params.put("engines", servers.substring(0, servers.length()-1));
			URL query = queryBuilder.searchUrl(baseUrl, params);
			results = TabFetcher.parseResults(query);
			pendingIndexes.clear();
		}
		return results;
	}
}
