/*
 * Holds one tab server's name, its code (returned by getId) and its availability flag, as read
 * from the server list.
 */
package com.quatelix.achordingtabs.server;

public class ServerInfo {
	
	private String name;
	private boolean available;
	private String id;
	
	public ServerInfo(String name, String id, boolean avail) {
		super();
		this.name = name;
		this.id = id;
		this.available = avail;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}


}
