/*
 * Keeps a paged search over several engines alive between requests. refresh asks SearchState to
 * fetch the next server page for each engine whose buffer holds less than a page and may have
 * more. It merges the fetched hits and paging state into the buffers and records which engines
 * have something to show. takePage then hands out up to pageSize hits for one engine, removing
 * them from its buffer.
 */
package com.quatelix.achordingtabs.search;

import android.content.Context;
import android.util.Log;

import com.quatelix.achordingtabs.engines.ResultsByEngine;
import com.quatelix.achordingtabs.engines.ResultsByEngine.EngineResults;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class SearchSession implements Serializable{
	
	SearchState state;
	int pageSize;
	ResultsByEngine results = new ResultsByEngine();
	HashSet<String> pendingEngines = new HashSet<String>();
	
	public SearchSession(String baseUrl, SearchQueryBuilder queryBuilder, HashMap<String, String> params, int pageSize){
		state = new SearchState(baseUrl,params,queryBuilder);
		this.pageSize = pageSize;
	}
	
	public EngineResults takePage(String engine){
		EngineResults page = new EngineResults();
		EngineResults pageResults = results.getResults(engine); 
		// Stops early when the buffer runs dry, so the last page may be short or empty.
		for(int i=0;i<pageSize && pageResults.size()>0;i++){
			page.add(pageResults.remove(0));
		}
		return page;
	}
	
	public void refresh(Context context, Collection<String> servers){
		pendingEngines.clear();
		for(String server:servers){
			// An engine short of a page asks for the index after its last one; for example, a
			// stored index of 2 requests 3. An engine with a full buffer, or with leftovers and
			// nothing more on the server, is listed without a request.
			if(results.getResults(server).size()<pageSize &&
					results.getResults(server).isHasMore()){
				int index = results.getResults(server).getIndex()+1;
				state.addPendingIndex(server, ""+ index);
			}else if (results.getResults(server).size()>0){
				pendingEngines.add(server);
			}
		}
		try {
			ResultsByEngine fetched =state.fetch(context);
			for(String pendingEngine:fetched.getEngines()){
				pendingEngines.add(pendingEngine);
				results.getResults(pendingEngine).addAll(
						results.getResults(pendingEngine).size(),
						fetched.getResults(pendingEngine));
				results.getResults(pendingEngine).setHasMore(
						fetched.getResults(pendingEngine).isHasMore());
				results.getResults(pendingEngine).setIndex(
						fetched.getResults(pendingEngine).getIndex());
			}
		} catch (Exception e) {
			Log.e("ACHORDING", String.valueOf(e.getMessage()));
			throw new RuntimeException(e);
		}
		
	}

	public boolean hasMore(String server){
		return results.getResults(server).size()>0 || results.getResults(server).isHasMore();
	}
	public Collection<String> getPendingEngines(){
		return pendingEngines;
	}
	
}
