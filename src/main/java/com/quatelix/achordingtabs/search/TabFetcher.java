package com.quatelix.achordingtabs.search;

import android.content.Context;

import com.quatelix.achordingtabs.engines.ResultsByEngine;
import com.quatelix.achordingtabs.server.ServerInfo;
import com.quatelix.achordingtabs.server.ServerListParser;
import com.quatelix.achordingtabs.tab.TabXmlParser;
import com.quatelix.achordingtabs.tab.TablatureHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

public class TabFetcher {

	/**
	 * Downloads the file, readyes it to show it and returns the TablatureHandler to manage it.
	 * Creates the necessary tmp files for this, if they already exists, overwrites those files
	 * 
	 * @param context Needed to resolve path
	 * @param tabInfoPortrait URL of the portrait version of the tab
	 * @param tabInfoLandscape URL of the landscape version of the tab
	 * @return TablatureHandler used to access and manage it
	 * @throws IOException if a stream can't be read or a file can't be written
	 */
	
	public static TablatureHandler loadTablature(Context context, URL tabInfoPortrait, URL tabInfoLandscape) throws IOException {
		// The handler picks a fresh cache path for the portrait file; the landscape path is
		// derived from it.
		TablatureHandler tablature = new TablatureHandler(context);
		// Orientation 1 writes the portrait file and 2 the landscape file; each stream is closed
		// by loadStream once copied.
		tablature.loadStream(tabInfoPortrait.openStream(), 1);
		tablature.loadStream(tabInfoLandscape.openStream(), 2);
		return tablature;
	}

	/**
	 * Opens the URL and parses the search response XML into results grouped by engine name.
	 */
	public static ResultsByEngine parseResults(URL resultsXml) throws IOException{
		TabXmlParser parser = new TabXmlParser();
		InputStream stream = resultsXml.openStream();
		try{
			ResultsByEngine results = parser.parse(stream);
			return results;
		}finally{
			stream.close();
		}
	}
	/**
	 * Opens the availability URL and parses the list of servers it returns.
	 */
	public static Collection<ServerInfo> parseServers(URL resultsXml) throws IOException{
		ServerListParser parser = new ServerListParser();
		Collection<ServerInfo> results = parser.parseServers(resultsXml.openStream());
		return results;
	}
}
