/*
 * Builds three kinds of servlet URL under one base URL: a search by tab name, index and engine
 * list; one tab with a cpl option; and engine availability. Each URL is logged once built.
 */
package com.quatelix.achordingtabs.search.builder;

import android.util.Log;

import com.quatelix.achordingtabs.search.SearchQueryBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;

public class ServerQueryBuilder implements SearchQueryBuilder{

	private String baseUrl;
	
	public ServerQueryBuilder(String baseUrl){
		this.baseUrl=baseUrl;
	}
	
	@Override
	public URL searchUrl(String tabName, HashMap<String, String> options) throws MalformedURLException {
		Log.d("ACHORDING","Building query for searching");
		Log.d("ACHORDING","Base query-->" + tabName);
		String index = options.get("index");
		Log.d("ACHORDING","Index-->" + index);
		String servers = options.get("engines");
		Log.d("ACHORDING","Index-->" + index);
		// MessageFormat fills {0} to {2} with the URL-encoded name, index and engines; for
		// example, name "a b", index "3" and engines "x,y" give tabName=a+b&index=3&engines=x%2Cy.
		// Both index and engines must be in options, because encoding null throws
		// NullPointerException.
		String query = baseUrl+ "/TabSearchServlet?v=0.2&tabName={0}&index={1}&engines={2}";
		URL queryURL = new URL(MessageFormat.format(query,
				URLEncoder.encode(tabName),
				URLEncoder.encode(index),
				URLEncoder.encode(servers)));
		Log.d("ACHORDING","Query built-->" + queryURL.toString());
		return queryURL;
	}
	
	@Override
	public URL tabUrl(String tabUrl,HashMap<String, String> options) throws MalformedURLException {
		Log.d("ACHORDING","Building query for tab");
		Log.d("ACHORDING","Base query-->" + tabUrl);
		String cpl = options.get("cpl");
		// cpl goes in as given, while the tab URL is encoded because it is a whole URL placed
		// inside one parameter.
		URL queryURL = new URL(baseUrl + "/TabSlicerServlet?cpl="+cpl+"&url="+URLEncoder.encode(tabUrl));
		Log.d("ACHORDING","Query built-->" + queryURL.toString());
		return queryURL;
	}
	
	@Override
	public URL availabilityUrl() throws MalformedURLException {
		Log.d("ACHORDING","Building query for availability");
		URL queryURL = new URL(baseUrl +"/TabEnginesAvailabilityServlet");
		Log.d("ACHORDING","Query built-->" + queryURL.toString());
		return queryURL;
	}
}
