package elnevo.interred.de.apppublishing.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the image cache.
 */
public class FileUtils {

    /**
     * Writes the bitmap as PNG to the path, replacing any file there; true when it was written.
     */
    public static boolean writeBitmapToFile(String path, Bitmap bitmap) throws IOException {
        // The stream closes even when compress throws. PNG ignores the quality value, and when
        // compress returns false a partial or empty file may stay.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
