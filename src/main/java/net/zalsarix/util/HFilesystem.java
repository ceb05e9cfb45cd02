package net.zalsarix.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The app's directories: named folders in its private files directory, made when missing.
 */
public class HFilesystem {

	public static File getDirectory(Context ctx, String name) {
		File dir = new File(ctx.getFilesDir(), name);
		// A failed mkdirs is only logged: the returned directory may not exist.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e("HFilesystem", "cannot create " + dir);
		}
		return dir;
	}

	/** Puts an empty .nomedia file into the directory, so media scanners leave it out. */
	public static void createNomediaFile(String path) {
		File nomedia = new File(path, ".nomedia");
		try {
			// A failure to create the file is only logged.
			if (!nomedia.exists()) nomedia.createNewFile();
		} catch (IOException e) {
			Log.e("HFilesystem", "createNomediaFile: " + e.getMessage());
		}
	}
}
