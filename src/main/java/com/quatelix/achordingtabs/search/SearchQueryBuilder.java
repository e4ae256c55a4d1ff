/*
 * Builds the server URLs for the search client: server availability, one tab, and a search query,
 * with option maps carrying extra query parameters.
 */
package com.quatelix.achordingtabs.search;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public interface SearchQueryBuilder extends Serializable{

	public abstract URL availabilityUrl() throws MalformedURLException;

	public abstract URL tabUrl(String urlTab, HashMap<String, String> params)
			throws MalformedURLException;

	public abstract URL searchUrl(String tab, HashMap<String, String> options)
			throws MalformedURLException;

}
