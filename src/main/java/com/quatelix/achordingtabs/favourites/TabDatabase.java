/*
 * Wraps the app's SQLite database, which holds favourite tabs, the known tab servers and
 * name/value user preferences. Queries and updates need open() first and close() afterwards.
 * runMigration opens and closes once so that SQLiteOpenHelper can run onUpgrade. When the stored
 * schema was version 1, it starts a background MigrationTask that moves each favourite's files
 * into the app's external files directory and rewrites the stored path. Progress and completion
 * reach a DatabaseListener, which is held weakly and can be swapped through setMigrationListener
 * while the task runs.
 */
package com.quatelix.achordingtabs.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.quatelix.achordingtabs.tab.TablatureHandler;

import java.io.File;
import java.lang.ref.WeakReference;

public class TabDatabase{
	private SQLiteDatabase database;
	private DbHelper dbHelper;
	private final Context context;
	/**
	 * Set by onUpgrade during open() and read and cleared by the next runMigration on this
	 * instance.
	 */
	private boolean upgradeRequired=false;
	/**
	 * Static, so a second runMigration, even on another instance, attaches its listener to the
	 * running task instead of starting another; onPostExecute clears it.
	 */
	private static MigrationTask migrationTask;
	
	/**
	 * A non-static inner class, so that onUpgrade can set the outer instance's upgradeRequired
	 * flag.
	 */
	private class DbHelper extends SQLiteOpenHelper {
	        private static final String DATABASE_NAME = "achording";
	        /**
	         * When this exceeds the stored version, the next getWritableDatabase calls onUpgrade
	         * with the old version.
	         */
	        private static final int DATABASE_VERSION = 2;
	        DbHelper(final Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

	        @Override
            public void onCreate(final SQLiteDatabase db) {
			    // Every statement uses "if not exists" or "insert or ignore", so it can run
			    // against existing tables without failing.
			    db.execSQL("create table if not exists servers (server text primary key , code text not null, available integer not null, active integer not null );");
	            db.execSQL("create table if not exists favorites (id integer primary key autoincrement, artist text not null, tab text not null, type text not null, rating text not null, path text not null);");
                db.execSQL("create table if not exists prefs (name text primary key , value text not null );");
			    // Four server rows are seeded as available and active; an existing row with the
			    // same server key is left unchanged.
			    db.execSQL("insert or ignore into servers (server,code,available,active) values ('WebGuitarTabs.com','6','1','1')", new String[]{}); 
			    db.execSQL("insert or ignore into servers (server,code,available,active) values ('TabCrawler.com','5','1','1')", new String[]{}); 
			    db.execSQL("insert or ignore into servers (server,code,available,active) values ('Chordie.com','7','1','1')", new String[]{}); 
			    db.execSQL("insert or ignore into servers (server,code,available,active) values ('LaCuerda.net','8','1','1')", new String[]{}); 
	        }

	        @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, int newVersion) {
	            Log.w("ACHORDING", "Upgrading database from version " + oldVersion + " to " + newVersion);
	        	// Only an upgrade from version 1 needs work, and the schema itself is not altered.
	        	// The file moves are deferred to MigrationTask rather than done inside the open
	        	// call.
	        	switch (oldVersion) {
				case 1:
	                upgradeRequired=true;
					
				default:
					break;
				}
	        }
	    }

	    public TabDatabase(final Context ctx) {
	        context = ctx;
	        dbHelper = new DbHelper(context);
	    }

	    /**
	     * getWritableDatabase may create or upgrade the database here; it returns this so that
	     * calls can be chained.
	     */
	    public TabDatabase open() {
	    	Log.d("ACHORDING", "Opening mDataBase");
	        database = dbHelper.getWritableDatabase();
	        return this;
	    }

	    public void close() {
	    	Log.d("ACHORDING", "Closing mDataBase");
	        // After this, queries on this instance fail until open() is called again.
	        dbHelper.close();
	        database=null;
	    }
	    
	    /**
	     * Handles three cases. When an upgrade is pending and no task exists, it starts one. When
	     * a task is already running, it re-points that task to this listener. Otherwise it posts a
	     * success callback, which arrives asynchronously as in the other cases. new Handler()
	     * binds to the calling thread's Looper, so the caller needs one.
	     */
	    public void runMigration(final DatabaseListener listener){
			//open and close will trigger onUpgrade method
			open();
			close();
			if(upgradeRequired && migrationTask==null){
				migrationTask=new MigrationTask(listener);
				migrationTask.execute();
			}
			else if(migrationTask!=null){
				migrationTask.setListener(listener);
			}
			else if (listener!=null){
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						listener.onDatabaseUpgradeEnded(TabDatabase.this, true);
					}
				});
			}
	    	// Cleared in every branch so that a later call on this instance does not start the
	    	// migration again.
	    	upgradeRequired=false;
	    }
	    
	    /**
	     * Does nothing when no migration is running, so a listener set this way gets no callback
	     * in that case.
	     */
	    public static void setMigrationListener(DatabaseListener listener){
	    	if(migrationTask!=null){
	    		migrationTask.setListener(listener);
	    	}
	    }
	    
	    /**
	     * The listener is held through a WeakReference, so a listener that has been discarded is
	     * not kept alive; callbacks are skipped once it has been collected.
	     */
	    private class MigrationTask extends AsyncTask<Void, Float, Boolean> {
	    	private WeakReference<DatabaseListener> listenerRef;
	    	public MigrationTask(DatabaseListener listener) {
				listenerRef=new WeakReference<DatabaseListener>(listener);
			}
	    	
	    	public void setListener(DatabaseListener listener){
				listenerRef=new WeakReference<DatabaseListener>(listener);
	    	}
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    		Log.d("ACHORDING", "databaseUpgradeStarted");
	    		DatabaseListener listener = listenerRef.get();
				if(listener!=null){
					listener.onDatabaseUpgradeStarted(TabDatabase.this);
				}
	    	}

	    	@Override
	    	protected Boolean doInBackground(final Void... params) {
	    		// The task opens its own connection on the worker thread and closes it when it
	    		// finishes.
	    		TabDatabase.this.open();
	    		Cursor cursor = TabDatabase.this.getAllFavorites(null);
	    		float cumulativeProgess = 0f;
	    		// Each tab adds 1/fileCount per file, so a whole tab adds 1. Example: with 4 tabs
	    		// where the first has 2 files, progress after its first file is 0.5/4 = 0.125, and
	    		// after its second it is 0.25.
	    		float total = cursor.getCount();
	    		while (cursor.moveToNext()) {
	    			boolean migrated=false;
	    			TablatureHandler handler = TablatureHandler.fromCursor(context, cursor);
	    			for (File file : handler.getFiles()) {
	    				// Files already directly in the external files directory, or any file
	    				// while external storage is not mounted, are left in place but still count
	    				// toward progress.
	    				if (FileUtils.isOutsideExternalDir(context, file) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    					// The destination keeps the file name but sits directly under the
	    					// external files directory.
	    					File newFile = FileUtils.resolveFile(context, file.getName());
	    					if (FileUtils.copyFile(file, newFile, false)) {
	    						Log.d("ACHORDING", "Success moving " + file + " to " + newFile);
	    						// The source is removed only after a successful copy, and its
	    						// folder is removed once that folder is empty.
	    						file.delete();
	    						if (file.getParentFile().isDirectory() && file.getParentFile().list().length == 0) {
	    							Log.d("ACHORDING", "Parent directory is empty. Deleting: " + file.getParentFile());
	    							file.getParentFile().delete();
	    						}
	    						migrated=true;
	    					}
	    				}
	    				cumulativeProgess+=(1f/handler.getFiles().size());
	    				publishProgress(cumulativeProgess/total);
	    			}
	    			// Stores only the portrait file's bare name, a relative path that resolveFile
	    			// places under the external files directory.
	    			if(migrated){
	    				//update tab
	    				TabDatabase.this.updateFavorite(handler.getTabId(), null, null, handler.getPortraitFile().getName(), null, null);
	    			}
	    			
	    		}
	    		cursor.close();
	    		TabDatabase.this.close();
				// Always reports success; a file that fails to copy just stays where it was.
				return true;
	    	}
	    	
	    	@Override
	    	protected void onProgressUpdate(Float... values) {
	    		super.onProgressUpdate(values);
	    		Log.d("ACHORDING", "File migration progress "+values[0]*100);
	    		DatabaseListener listener = listenerRef.get();
				if(listener!=null){
					listener.onDatabaseUpgradeProgress(TabDatabase.this, values[0]);
				}
			}
	    	
	    	@Override
	    	protected void onPostExecute(Boolean result) {
	    		super.onPostExecute(result);
	    		Log.d("ACHORDING", "databaseUpgradeEnded with success: "+result);
	    		DatabaseListener listener = listenerRef.get();
				if(listener!=null){
					listener.onDatabaseUpgradeEnded(TabDatabase.this, result);
				}
				// Clears the static slot only if it still refers to this task.
				if(TabDatabase.this.migrationTask==this){
					TabDatabase.this.migrationTask=null;
				}
	    	}
	    }
	    
	    /**
	     * Migration gives one started call, then progress calls, then one ended call. When no
	     * migration is needed, runMigration sends the ended call alone.
	     */
	    public interface DatabaseListener{
	    	public void onDatabaseUpgradeStarted(TabDatabase database);
	    	public void onDatabaseUpgradeProgress(TabDatabase database, float progress);
	    	public void onDatabaseUpgradeEnded(TabDatabase database, boolean success);
	    }
	    
	    /**
	     * SQLiteDatabase.insert returns the new row id, or -1 on failure.
	     */
	    public long addFavorite(String artist, String tab, String path, String type, String rating) {
	    	Log.d("ACHORDING", "About to insert new tab:"+artist+" - "+tab+" stored in file:"+path);
	    	ContentValues inputVal = new ContentValues();
	        inputVal.put("artist", artist);
	        inputVal.put("tab", tab);
	        inputVal.put("path", path);       
	        inputVal.put("type", type);
	        inputVal.put("rating", rating); 
	        return database.insert("favorites", null, inputVal);
	    }

	    /**
	     * Null arguments leave their columns unchanged. At least one must be non-null, because
	     * SQLiteDatabase.update rejects empty values. Returns true when a row with this id was
	     * changed.
	     */
	    public boolean updateFavorite(Long rowId, String artist, String tab, String path, String type, String rating) {
	        Log.d("ACHORDING", "About to update tab:"+artist+" - "+tab+" stored in file:"+path);
	    	ContentValues updateVal = new ContentValues();
	        if(artist!=null){
	            updateVal.put("artist", artist);	        	
	        }
	        if(tab!=null){
	            updateVal.put("tab", tab);
	        }
	        if(path!=null){
	            updateVal.put("path", path);       
	        }
	        if(type!=null){
	            updateVal.put("type", type);    
	        }
	        if(rating!=null){
	            updateVal.put("rating", rating); 
	        }
	        return database.update("favorites", updateVal, "id" + " = ?" ,new String[] { rowId.toString() }) > 0;
	    }

	    /**
	     * The tab's files are deleted from disk before its row is removed. Returns true if a row
	     * was deleted.
	     */
	    public boolean deleteFavorite(Long rowId) {
	    	Log.d("ACHORDING", "Deleting tab entry id="+rowId);
	    	Cursor cursor = getFavorite(rowId);
	    	TablatureHandler handler;
	    	while(cursor.moveToNext()){
	    		handler=TablatureHandler.fromCursor(context, cursor);
	    		for (File file : handler.getFiles()){
					file.delete();
				} 
	    	}
	    	cursor.close();
	        return database.delete("favorites", "id" + " = ?" ,new String[] {rowId.toString()}) > 0;
	    }

	    public Cursor getFavorite(Long rowId){
	        return database.query("favorites", null, "id" + " = ?", new String[] { rowId.toString() }, null, null, null);
	    }
	    /**
	     * order is used as the ORDER BY clause; null leaves the order to SQLite.
	     */
	    public Cursor getAllFavorites(String order) {
	    	Log.d("ACHORDING", "give it all to me (from mDataBase)");
	        String[] cols = new String[] { "id", "artist", "tab", "path", "type", "rating" };
	        return database.query("favorites", cols, null, null, null, null, order);
	    }
	    
	    /**
	     * replace drops any row with the same server key and inserts this one, so the server's
	     * previous values are all overwritten.
	     */
	    public long saveServer(String serverName, String code,
				boolean available, boolean active) {
	    	Log.d("ACHORDING", "About to insert new server:"+serverName+" - "+code+" -"+available);
	    	ContentValues inputVal = new ContentValues();
	        inputVal.put("server", serverName);
	        inputVal.put("code", code);
	        // ContentValues stores booleans as 1/0, which is what the queries below match with
	        // "1".
	        inputVal.put("available", available);       
	        inputVal.put("active", active);       
	        
	        return database.replace("servers", "server", inputVal);
	    }

	    public long setServerActive(String serverName, boolean active) {
	    	Log.d("ACHORDING", "Mark the server as active:"+serverName);
	    	ContentValues updateVal = new ContentValues();
	        updateVal.put("active", active);       
	        
	    	return database.update("servers", updateVal, "server=?", new String[]{serverName});	    
	    }

	    /**
	     * An empty where clause updates every row; the method returns the number of rows changed.
	     */
	    public long resetAvailableServers() {
	    	Log.d("ACHORDING", "Reseting available servers");
	    	ContentValues updateVal = new ContentValues();
	        updateVal.put("available", false);       
	        
	    	return database.update("servers", updateVal, "", new String[]{});	    
	    }
	    
	    /**
	     * Updates a known server, or inserts an unknown one as available but inactive. Returns 1
	     * after an update, otherwise the insert's row id, which is -1 on failure.
	     */
	    public long makeServerAvailable(String serverName, String code) {
	    	Log.d("ACHORDING", "Reseting available servers");
	    	ContentValues updateVal = new ContentValues();
	        updateVal.put("available", true);
	        updateVal.put("code", code);
	        
	    	long ret=database.update("servers", updateVal, "server=?", new String[]{serverName});
	    	if(ret==0){
	    		ret=saveServer(serverName, code, true, false);
	    	}
	    	else{
	    		ret=1L;
	    	}
	    	return ret;	    
	    }

	    /**
	     * Returns available servers, whether or not they are active.
	     */
	    public Cursor getAvailableServers() {
	    	Log.d("ACHORDING", "give it all to me (from available servers)");
	    	String[] cols = new String[] { "server","code","active" };
	    	return database.query("servers", cols, "available=?", new String[]{"1"}, null, null, null);
	    }

	    /**
	     * Returns servers that are both available and active.
	     */
	    public Cursor getSelectedServers() {
	    	Log.d("ACHORDING", "give it all to me (from selected servers)");
	    	String[] cols = new String[] { "server","code","active" };
	    	return database.query("servers", cols, "available=? and active=?", new String[]{"1", "1"}, null, null, null);
	    }

	    /**
	     * Precondition: a row for serverName exists, since the cursor is read right after
	     * moveToFirst.
	     */
	    public String getServerCode(String serverName) {
	    	Log.d("ACHORDING", "querying for server code ");
	    	Cursor cursor=database.query("servers", new String[]{"code"}, "server=?", new String[]{serverName}, null, null, null);
	    	cursor.moveToFirst();
	    	String code=cursor.getString(cursor.getColumnIndex("code"));
	    	cursor.close();
	    	return code;
	    }

	    /**
	     * Same precondition as getServerCode: the preference must already be stored.
	     */
	    public String getUserPref(String name) {
	    	Log.d("ACHORDING", "querying for user pref:"+name);
	    	Cursor cursor=database.query("prefs", new String[]{"value"}, "name=?", new String[]{name}, null, null, null);
	    	cursor.moveToFirst();
	    	String value=cursor.getString(cursor.getColumnIndex("value"));
	    	cursor.close();
	    	Log.d("ACHORDING", "val:"+value);
	    	return value;
	    }

	    /**
	     * name is the primary key, so replace overwrites any earlier value for the same name.
	     */
	    public long setUserPref(String name, String value) {
	    	Log.d("ACHORDING", "setting user pref"+name+":"+value);
	    	ContentValues inputVal = new ContentValues();
	        inputVal.put("name", name);
	        inputVal.put("value", value);
	        return database.replace("prefs", null, inputVal);
	    }


}
