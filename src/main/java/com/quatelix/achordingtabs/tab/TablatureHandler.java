/*
 * Owns one downloaded tab as a pair of HTML files, portrait and landscape, together with its
 * metadata and database id. The landscape file is always the portrait path with "_portrait"
 * replaced by "_landscape". loadStream wraps raw tab bytes in a preformatted HTML block for one
 * orientation, and saveToExternal copies both files to external storage. Parceling carries path
 * and metadata but not the context, so file getters return null until setContext is called.
 */
package com.quatelix.achordingtabs.tab;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.quatelix.achordingtabs.favourites.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;

public class TablatureHandler implements Parcelable{

	private String path;
	private String tab;
	private String artist;
	private String type;
	private String rating;
	/**
	 * Stays -1 until an id is supplied by fromCursor, setTabId or a parcel.
	 */
	private Long tabId = -1L;
	private Context context; 

	public static enum TabAction{
		ADD,REMOVE;
		public int getCode(){
			int code;
			switch (this){
			case ADD: code = 5; break;
			case REMOVE: code = 0; break;
			default:code = -1;
			}
			return code;
		}
	}

	public static final Parcelable.Creator<TablatureHandler> CREATOR =
			new Parcelable.Creator<TablatureHandler>() { 
		public TablatureHandler createFromParcel(Parcel in) {
			return new TablatureHandler(in); }
		public TablatureHandler[] newArray(int size) {
			return new TablatureHandler[size]; }
	};

	public TablatureHandler(Context context){
		this.context = context;
		// The cache name is the time in milliseconds, then a random number from 0 to 99, then
		// "tab_portrait"; for example, time 1000 and random 42 give achording100042tab_portrait.
		long tmpTime = System.currentTimeMillis();
		path=	new File(
				context.getCacheDir(),
				"achording"+tmpTime + ((int)(Math.random()*100)) + "tab_portrait").getAbsolutePath();
		Log.d("ACHORDING","New TmpFiles created: " + path);
	}

	public TablatureHandler(Context context, Long tabId, String path,String tab, String artist, String type, String rating){
		Log.d("ACHORDING","Creating handler from an existing tab(url) (" + path + "," + artist + tab + ")");
		this.tabId=tabId;
		this.path = path;
		this.tab=tab;
		this.artist=artist;
		this.type=type;
		this.rating=rating;
		this.context=context;
	}

	/**
	 * Reads fields in the exact order that writeToParcel writes them.
	 */
	public TablatureHandler(Parcel in){
		Log.d("ACHORDING","Creating tab from parcel"+ in.toString());
		this.path = in.readString();
		this.tab = in.readString();
		this.artist = in.readString();
		this.type = in.readString();
		this.rating = in.readString();
		this.tabId = in.readLong();
	}

	/**
	 * Expects the cursor to sit on a row with id, artist, tab, path, type and rating columns, and
	 * leaves the cursor unmoved and open.
	 */
	public static TablatureHandler fromCursor(Context context, Cursor cursor){
		Long tabId = cursor.getLong(cursor.getColumnIndex("id"));
		String artist=cursor.getString(cursor.getColumnIndex("artist"));
		String tab = cursor.getString(cursor.getColumnIndex("tab"));
		String path = cursor.getString(cursor.getColumnIndex("path"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String rating = cursor.getString(cursor.getColumnIndex("rating"));
		return new TablatureHandler(context, tabId,path,tab,artist,type, rating);
	}

	private void writeHeader(OutputStream out) throws IOException{
		out.write("<html><head><meta http-equiv=\"Content-type\" content=\"text/html;charset=UTF-8\"></head><body><pre>".getBytes());
	}
	private void writeFooter(OutputStream out) throws IOException{
		out.write("</pre></body></html>".getBytes());
	}

	/**
	 * Writes the header, the stream's bytes as read, then the footer, overwriting any existing
	 * file. Both streams are closed even when writing fails.
	 */
	public void loadStream(InputStream stream, int orientation) throws IOException{
		Log.d("ACHORDING","Loading tab from an input stream");
		FileOutputStream outStream = new FileOutputStream(getFile(orientation));
		try{
			byte [] buffer = new byte[512];
			int read;
			writeHeader(outStream);
			while((read = stream.read(buffer))>0){
				outStream.write(buffer, 0, read);
				buffer = new byte[512];
			}
			writeFooter(outStream);
		}finally{
			outStream.close();
			stream.close();
		}
		Log.d("ACHORDING", "Loaded");
	}
	
	/**
	 * Sends the action code as the rating (5 for ADD, 0 for REMOVE), plus tab name, type and
	 * artist when set.
	 */
	public void sendToService(TabAction action){
		RatingEvent event = new RatingEvent()
        .putRating(action.getCode());
		if(getTab()!=null)event.putContentName(getTab());
		if(getType()!=null)event.putContentType(getType());
		if(getArtist()!=null)event.putCustomAttribute("Artist Name", getArtist());
		Answers.getInstance().logRating(event);
	}

	public File getPortraitFile(){
		return context == null ?  null : FileUtils.resolveFile(context,path);
	}
	public File getLandscapeFile(){
		return context == null ? null : FileUtils.resolveFile(context, path.replace("_portrait", "_landscape"));
	}

	// Orientation 2 selects the landscape file, anything else the portrait one
	public File getFile(int orientation){
		File file;
		if(orientation==2){
			file = getLandscapeFile();
		}else{
			file = getPortraitFile();
		}
		return file;
	}

	public URL getFileUrl(int orientation) throws MalformedURLException{
		// Throws NullPointerException without a context, because getFile then returns null.
		return getFile(orientation).toURI().toURL();
	}
	public Collection<File> getFiles(){
		return Arrays.asList(getPortraitFile(), getLandscapeFile());
	}
	public void setTab(String tab){
		this.tab=tab;
	}
	public String getTab(){
		return tab;
	}
	public void setArtist(String artist){
		this.artist=artist;
	}
	public String getArtist(){
		return artist;
	}
	public void setType(String type){
		this.type=type;
	}
	public String getType(){
		return type;
	}
	public void setRating(String rating){
		this.rating=rating;
	}
	public String getRating(){
		return rating;
	}
	public Long getTabId(){
		return tabId;
	}
	public void setTabId(Long tabId){
		this.tabId=tabId;
	}
	@Override
	public int describeContents() {
		return 0;	
	}

	public void setContext(Context context){
		this.context = context;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Log.d("ACHORDING","Writing to parcel");
		dest.writeString(path);
		dest.writeString(tab);
		dest.writeString(artist);
		dest.writeString(type);
		dest.writeString(rating);
		dest.writeLong(tabId);
	}

	/**
	 * Fails with IOException before copying if storage is not mounted or the directory is null.
	 * Otherwise each copy is named after its cache file, the current time and ".html".
	 */
	public void saveToExternal(Context context) throws IOException{
		Log.d("ACHORDING","Making the tab persistent (aka saving)");
		File saveDir = context.getExternalFilesDir(null);
		String extStorageState = Environment.getExternalStorageState();
		if(!extStorageState.equals(Environment.MEDIA_MOUNTED) || saveDir ==null){
			String msg="Can't access external storage dir: " + saveDir;
			Log.w("ACHORDING",msg);
			throw new IOException(msg);
		}
		long curTime = System.currentTimeMillis();
		File portraitOut = new File(saveDir, getPortraitFile().getName() + curTime + 
				".html"); 
		FileUtils.copyFile(getPortraitFile(), portraitOut,false);
		File landscapeOut = new File(saveDir, getLandscapeFile().getName() + curTime + 
				".html"); 
		FileUtils.copyFile(getLandscapeFile(), landscapeOut,false);
		// The landscape copy stays reachable from the new path; for example, x_portrait5000.html
		// maps to x_landscape5000.html, the name given to landscapeOut.
		path = portraitOut.getName();
	}
}
