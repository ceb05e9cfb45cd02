/*
 * Keeps a local "offline" directory and a staging "offline_tmp" directory, both found through
 * HFilesystem for App.context, and works on the files inside them. Downloads are unpacked with
 * unzipFile, which passes each file entry to extractFile. moveTmpDirToLocalDir then swaps the
 * staging directory into place, and checkOfflineDir checks its contents against the "__manifest"
 * JSON list. replaceUriInFile reads a file through getFile, rewrites URIs with replaceUriInString,
 * and writes the result back through saveFile.
 */
package net.zalsarix.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.zalsarix.tv.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HOffline {
	public static final String LOG_TAG = "HOffline";
	private static final int BUFFER_SIZE = 4096;
	
	/**
	 * Cleanup offline directory
	 */
	public static void cleanOfflineDir(){
		File path = HFilesystem.getDirectory(App.context, "offline");
        cleanDir(path);
	}
	
	/**
	 * Cleanup directory, where new offline files should be placed till they're ready to use
	 */
	public static void cleanOfflineTmpDir(){
		File path = HFilesystem.getDirectory(App.context, "offline_tmp");
        cleanDir(path);
	}
	
	/**
	 * Move new downloaded files from offline_tmp to offline directory
	 */
	public static boolean moveTmpDirToLocalDir(){
		File destNew= HFilesystem.getDirectory(App.context, "offline");
		File srcNew = HFilesystem.getDirectory(App.context, "offline_tmp");
		// The old offline directory is emptied and deleted first to free its name for renameTo.
		// cleanDir always returns true, so everything hinges on delete(): if a non-empty
		// subdirectory survived cleanDir, delete() fails and false is returned with no rename.
		return 	(cleanDir(destNew) && destNew.delete()) 
				? srcNew.renameTo(destNew) 
				: false;
	}
	
	/**
	 * Remove all files in given directory
	 * @return boolean Always true
	 */
	public static boolean cleanDir(File srcDir){
		// Only direct children are deleted. File.delete returns false on a non-empty subdirectory,
		// and that failure is ignored, so nested content remains. A null from listFiles, meaning a
		// missing path or not a directory, counts as nothing to delete.
		File[] children = srcDir.listFiles();
		if (children != null) {
			for (int i=0; i< children.length; i++) {
				children[i].delete();
			}
		}
		return true;
	}
	
	/**
	 * Get content of file as String
	 * @param fileName file name in offline directory
	 * @return String content
	 */
	public static String getFile(String fileName){
		File dir= HFilesystem.getDirectory(App.context, "offline");
		File file = new File(dir, fileName);
		return getFile(file);
	}
	
	public static String getFile(File file){
		// Null means the file is missing or an IOException occurred. An existing empty file gives
		// "" instead.
		String fileContent = null;
		if (file.exists()) {
			StringBuilder text = new StringBuilder();
			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					// Lines are rejoined with '\n', so CRLF endings become LF and non-empty
					// content always ends in a newline, even if the file did not.
					text.append('\n');
				}
				br.close();
				fileContent = text.toString();
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage());
			}
		}
		return fileContent;
	}
	
	public static void saveFile(File file, String content) throws IOException{
		// Only an existing file is overwritten. A missing one is just logged, with no exception,
		// so the caller cannot tell that nothing was written. getBytes uses the platform default
		// charset.
		if (!file.exists()) {
			Log.e(LOG_TAG, "File not exist: "+file);
		}else{
			FileOutputStream fs = new FileOutputStream(file);
			fs.write(content.getBytes());
			fs.flush();
			fs.close();
		}
	}
	
	public static void saveFile(File file, byte[] content) throws IOException{
		if (!file.exists()) {
			Log.e(LOG_TAG, "File not exist: "+file);
		}else{
			FileOutputStream fs = new FileOutputStream(file);
			fs.write(content);
			fs.flush();
			fs.close();
		}
	}
	
	public static void unzipFile(File src, File dest) throws IOException {
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(src));
		ZipEntry entry = zipIn.getNextEntry();
		// iterates over entries in the zip file
		while (entry != null) {
			String filePath = dest + File.separator + entry.getName();
			// Each entry's resolved path must lie in dest. An entry like "../x" aborts the whole
			// unzip with an IOException, and files extracted before it stay on disk.
			if (!isInsideDir(dest, new File(filePath))) {
				zipIn.close();
				throw new IOException("Zip entry outside of target directory: " + entry.getName());
			}
			if (!entry.isDirectory()) {
				// FileOutputStream does not create parent directories, so a file entry needs its
				// directory to exist already, for example from an earlier directory entry. mkdir
				// creates only one level.
				extractFile(zipIn, filePath);
			} else {
				// if the entry is a directory, make the directory
				File dir = new File(filePath);
				dir.mkdir();
			}
			zipIn.closeEntry();
			entry = zipIn.getNextEntry();
		}
		zipIn.close();
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling from matching. With dir "/d/offline",
		// "/d/offline2/x" fails the prefix test "/d/offline/" while "/d/offline/x" passes.
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}
	
	/**
	 * Extracts a zip entry (file entry)
	 * @param zipIn
	 * @param filePath
	 * @throws IOException
	 */
	public static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
	    byte[] bytesIn = new byte[BUFFER_SIZE];
	    int read = 0;
	    // read returns -1 at the end of the current entry, not the archive, so unzipFile then
	    // advances with closeEntry and getNextEntry.
	    while ((read = zipIn.read(bytesIn)) != -1) {
	        bos.write(bytesIn, 0, read);
	    }
	    bos.close();
	}

	public static boolean copyFile(File src, File dest) {
		boolean correct = false;
		try{
			FileChannel inChannel = new FileInputStream(src).getChannel();
		    FileChannel outChannel = new FileOutputStream(dest).getChannel();
		    // The whole source length is requested in one transfer. dest is created or truncated
		    // by FileOutputStream, and true is returned only when no exception was thrown.
		    inChannel.transferTo(0, inChannel.size(), outChannel);
		    if(inChannel!=null)
		    	inChannel.close();
		    if(outChannel!=null)
		    	outChannel.close();
		    correct = true;
		}catch(FileNotFoundException e){
			correct = false;
		}catch(IOException e){
			correct = false;
		}
		return correct;
	}
	
	/**
	 * Get file path
	 * @param fileName file name in offline directory
	 * @return String file path to given file
	 */
	public static String getFilePath(String fileName){
		File file = HFilesystem.getDirectory(App.context, "offline");
		File dir = new File(file, fileName);
		return dir.getAbsolutePath();
	}
	
	public static String getOfflineDirPath(){
		File file = HFilesystem.getDirectory(App.context, "offline");
		return file.getAbsolutePath();
	}

	public static boolean checkOfflineDir() {
		boolean correct = false;
		File offlineDir = HFilesystem.getDirectory(App.context, "offline");
		if(offlineDir.exists()){
			File file = new File(offlineDir, "__manifest");
			if (file.exists()) {
				String manifest = HOffline.getFile(file);
				if(manifest!=null){
					try {
						JSONArray listFiles = new JSONArray(manifest);
						for(int i=0; i<listFiles.length(); i++){
							JSONObject rec = listFiles.getJSONObject(i);
							// Records whose "type" is anything but "file" need a file named after
							// their "sum". For example {"type":"x","sum":"ab12"} requires
							// offline/ab12. A missing "type" or "sum" throws JSONException and
							// yields false, and one absent file returns false at once.
							if(!rec.get("type").equals("file")){
								// file name = sum value
								File recFile = new File(offlineDir, rec.getString("sum"));
								if(!recFile.exists())
									return correct;
							}
						}
						correct = true;
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
		}
		return correct;
	}
	
	public static boolean replaceUriInFile(File file, String key, String search, String replace){
		boolean correct = false;
		String fileContent = HOffline.getFile(file);
		if(fileContent!=null){
			// With key "content" the file is parsed as JSON. Only the body strings content,
			// navbar, menu and more, plus img_thumb and img_uri of each thumb entry, are
			// rewritten. Any other key treats the whole file as plain text.
			if(key.equals("content")){
				try{
					JSONObject jsonFile = new JSONObject(fileContent);
					if(jsonFile.has("body")){
						JSONObject jsonBody = jsonFile.getJSONObject("body");
						if(jsonBody.has("content")){
							String jsonRecContent = jsonBody.getString("content");
							jsonRecContent = replaceUriInString(jsonRecContent, search, replace);
							jsonBody.put("content", jsonRecContent);
						}
						if(jsonBody.has("navbar")){
							String jsonRecContent = jsonBody.getString("navbar");
							jsonRecContent = replaceUriInString(jsonRecContent, search, replace);
							jsonBody.put("navbar", jsonRecContent);
						}
						if(jsonBody.has("menu")){
							String jsonRecContent = jsonBody.getString("menu");
							jsonRecContent = replaceUriInString(jsonRecContent, search, replace);
							jsonBody.put("menu", jsonRecContent);
						}
						if(jsonBody.has("more")){
							String jsonRecContent = jsonBody.getString("more");
							jsonRecContent = replaceUriInString(jsonRecContent, search, replace);
							jsonBody.put("more", jsonRecContent);
						}
						if(jsonBody.has("thumb")){
							JSONArray jsonRecArray = jsonBody.getJSONArray("thumb");
							if(jsonRecArray.length()>0){
								for(int ii = 0; ii<jsonRecArray.length(); ii++){
									JSONObject jsonRec = jsonRecArray.getJSONObject(ii);
									jsonRec.put("img_thumb", replaceUriInString(jsonRec.getString("img_thumb"), search, replace));
									jsonRec.put("img_uri", replaceUriInString(jsonRec.getString("img_uri"), search, replace));
									jsonRecArray.put(ii, jsonRec);
								}
							}
							jsonBody.put("thumb", jsonRecArray);
						}
						jsonFile.put("body",  jsonBody);
					}
					// The JSON is reserialised by toString, so the original formatting is lost. A
					// parse error returns false before anything is written.
					fileContent=jsonFile.toString();
				}catch(JSONException e){
					e.printStackTrace();
					return correct;
				}
				
			}else{
				fileContent = replaceUriInString(fileContent, search, replace);
				
			}
			
			try {
				HOffline.saveFile(file, fileContent);
				correct = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return correct;
	}
	
	public static String replaceUriInString(String content, String search, String replace){
		return content.replaceAll(search, replace);
	}
}
