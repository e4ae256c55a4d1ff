/*
 * Static helpers for the favourites code that copy files (optionally gzipped), turn stored path
 * strings into File objects under the app's external files directory, test whether a file sits
 * directly in that directory, and measure and empty the app cache. The tab database's migration
 * chains isOutsideExternalDir, resolveFile and copyFile to move tab files into the external files
 * directory.
 */
package com.quatelix.achordingtabs.favourites;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPOutputStream;

public class FileUtils {
	
	/**
	 * Returns true only once every byte is written and the output stream closes without error. A
	 * missing or unreadable source returns false without creating dst, and an IOException is
	 * logged and returns false.
	 */
	public static boolean copyFile(File src, File dst, boolean zip){
		boolean result=false;
		
		FileInputStream inputStream=null;
		OutputStream outputStream=null;
		
		try {
			if(src.exists() && src.canRead()){
				inputStream=new FileInputStream(src);
				outputStream=new FileOutputStream(dst);
				if(zip){
					// The gzip stream wraps the file stream, so closing it below also finishes the
					// gzip trailer and closes the file; a failure there leaves result false.
					outputStream=new GZIPOutputStream(outputStream);
				}
				
				
				byte[] buffer = new byte[512];
				int length;
				// Copies in 512-byte chunks until read returns -1 at end of file.
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
				// The close sits inside the try so that a failure while writing out counts as a
				// failed copy; closeQuietly in finally then repeats the close.
				outputStream.close();
				result=true;
			}
		}
		catch(IOException e){
			Log.e("ACHORDING", "Error moving "+src, e);
		}
		finally{
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
		
		return result;
	}
	
	/**
	 * A null-tolerant close for finally blocks: a failing close is logged and not thrown.
	 */
	public static void closeQuietly(Closeable closeable){
		if(closeable!=null){
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e("ACHORDING", "Error closing "+closeable, e);
			}
		}
	}
	
	/**
	 * Examples: "file:/a/b.txt" is parsed as a URI, "/a/b.txt" is kept as it is, and "b.txt"
	 * becomes b.txt inside the external files directory. A null path, or a malformed "file:" URI,
	 * gives null.
	 */
	public static File resolveFile(Context context, String path){
		File result=null;
		if(path!=null){
			try {
				if(path.startsWith("file:")){
					result=new File(new URI(path));
				} 
				else{
					result=new File(path);
					if(!result.isAbsolute()){
						result=new File(context.getExternalFilesDir(null), path);		
					}
				}
				
			} catch (URISyntaxException e) {
				Log.e("ACHORDING", "Error creating File for path string: "+path, e);
			}	
		}
		return result;
	}
	
	/**
	 * Only the immediate parent is compared, so a file in a subfolder of the external files
	 * directory also counts as outside. Any null argument, a missing parent or a missing external
	 * directory gives false.
	 */
	public static boolean isOutsideExternalDir(Context context, File file){
		return file!=null && context!=null 
			&& file.getParent()!=null 
			&& context.getExternalFilesDir(null)!=null 
			&& !file.getParentFile().equals(context.getExternalFilesDir(null));
	}
	
	/**
	 * Cleans up only when forced or when the cache's top-level files total at least 1024*1024 =
	 * 1,048,576 bytes. The size is measured on the caller's thread, and the deleting runs on an
	 * AsyncTask.
	 */
	public static void clearCache(final Context context, final boolean force) {
	    final File cacheDir = context.getCacheDir();
	    final long cacheSize = directorySize(cacheDir);
	    Log.d("ACHORDING", "Current cache size is "+cacheSize+" bytes");
	    if (force || cacheSize >= 1024 * 1024) {
	    	new AsyncTask<Void, Object, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Log.d("ACHORDING", "Clearing cache...");
						final File[] toDelete = cacheDir.listFiles();
						for (File file : toDelete) {
							// File.delete returns false for a non-empty directory, so such
							// subfolders stay.
							file.delete();
						}
					} 
					catch (Exception e) {
						Log.e("ACHORDING", "Error clearing cache", e);
					}
					return null;
				}
	    	}.execute();
	    }
	}

	/**
	 * Adds the lengths of direct child files only and does not descend into subdirectories. A null
	 * argument or a non-directory gives 0.
	 */
	public static long directorySize(File dir) {
	    long result = 0L;
	    if (dir != null && dir.isDirectory()) {
	        final File[] children = dir.listFiles();
	        for (File child : children) {
	            if (child != null && child.isFile()) {
	                result += child.length();
	            }
	        }
	    }
	    return result;
	}
}
