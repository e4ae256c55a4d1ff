/*
 * Groups search hits by engine name, each engine holding a list of TabInfo plus a paging index and
 * a flag for whether its server has more. getResults creates an empty entry on first use, so it
 * never returns null and any lookup also registers the engine in getEngines.
 */
package com.quatelix.achordingtabs.engines;

import com.quatelix.achordingtabs.tab.TabInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ResultsByEngine implements Serializable{

	HashMap<String, EngineResults> engines = new HashMap<String, EngineResults>();

	private void ensureEngine(String engine){
		if (!engines.containsKey(engine)) engines.put(engine,new EngineResults());
	}

	public synchronized EngineResults getResults(String engine){
		ensureEngine(engine);
		return engines.get(engine);
	}

	public Set<String> getEngines(){
		return engines.keySet();
	}

	public static class EngineResults extends 	ArrayList<TabInfo>{

		private int index = 0;
		private boolean hasMore = true;

		public EngineResults(){
			super();
		}

		public void setIndex(int newIndex){
			index = newIndex;
		}
		public int getIndex(){
			return index;
		}

		public void setHasMore(boolean hasMore){
			this.hasMore = hasMore;
		}
		public boolean isHasMore(){
			return hasMore;
		}

	}

}
