/*
 * One search hit: artist, song name and its URLs, with type and rating set after construction. It
 * is Serializable because EngineResults and SearchSession, which hold hits, are serialized too.
 * pushToLibrary reports a content-view event through Answers, using whichever of name, type, URL
 * and artist are non-null.
 */
package com.quatelix.achordingtabs.tab;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.io.Serializable;

public class TabInfo implements Serializable{
	private String url;
	private String urlArtist;
	private String artist;
	private String songName;
	private String type;
	private String rating;

	public TabInfo(String artist, String songName, String urlArtist, String url){
		this.artist=artist;
		this.songName=songName;
		this.urlArtist=urlArtist;
		this.url=url;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}
	public void setUrlArtist(String urlArtist) {
		this.urlArtist = urlArtist;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getType(){
		return type;
	}
	public void setType(String type){
		this.type=type;
	}
	public String getRating(){
		return rating;
	}
	public void setRating(String rating){
		this.rating=rating;
	}

	public void pushToLibrary() {
		ContentViewEvent event = new ContentViewEvent();
		if(getSongName()!=null)event.putContentName(getSongName());
		if(getType()!=null)event.putContentType(getType());
		// The content id is the URL cut to at most 100 characters, and shorter URLs pass whole.
		if(getUrl()!=null)event.putContentId(getUrl().substring(0, Math.min(getUrl().length(), 100)));
		if(getArtist()!=null)event.putCustomAttribute("Artist Name", getArtist());
		Answers.getInstance().logContentView(event);
	}

}
