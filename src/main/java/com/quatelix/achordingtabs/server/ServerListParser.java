package com.quatelix.achordingtabs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a JSON array of server objects and keeps only those whose "available" flag is true.
 */
public class ServerListParser {
	public Collection<ServerInfo> parseServers(InputStream stream) throws IOException {

		Collection<ServerInfo> servers=new LinkedList<ServerInfo>();
		
		// get json
		String json = readStream(stream);

		// parse json
		JSONTokener tok = new JSONTokener(json);
		
		try {
			// An empty or null stream yields an empty string, so this returns an empty list
			// instead of failing in JSONArray.
			if (tok.more()) {
				// recieved nodes
				JSONArray arr = new JSONArray(tok);
				for (int i = 0; i < arr.length(); i++) {
					//use data for each node
					JSONObject obj = (JSONObject) arr.get(i);
					String serverName=(String) obj.get("name");
					String code= (String) obj.get("ID");
					// A missing key or a non-boolean value throws, which fails the whole parse.
					boolean avail= (Boolean) obj.get("available");
					if(avail){
						ServerInfo serverInfo=new ServerInfo(serverName, code, avail);
						servers.add(serverInfo);
					}
				}
			}

		} catch (JSONException e) {
			// Malformed JSON is logged and thrown, so callers never take a partial list as the
			// whole one.
			e.printStackTrace();
			throw new IOException(e);
		}
		return servers;
	}
	
	/**
	 * Returns an empty string for a null stream and always closes a non-null stream, even when
	 * reading fails.
	 */
	private String readStream(InputStream is) throws IOException {
		String res = "";

		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			res = sb.toString();
		}
		return res;
	}

}
