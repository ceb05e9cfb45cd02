// Stand-in for the Radaee PDF SDK (not served here): a PDF file opened for the layout view; it checks the file, it renders nothing.
package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {

    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[0-9.]+)\\s+(-?[0-9.]+)\\s+(-?[0-9.]+)\\s+(-?[0-9.]+)\\s*\\]");

    private File file;
    private float[] pagesMaxSize;
    private boolean sizeRead;

    /**
     * Return codes as the SDK's: 0 opened; -10 no such file or not readable; -3 not a PDF (the
     * content does not start with "%PDF"). The password is not needed: nothing is decrypted.
     */
    public int Open(String path, String password) {
        Close();
        if (path == null) {
            return -10;
        }
        File candidate = new File(path);
        if (!candidate.isFile() || !candidate.canRead()) {
            return -10;
        }
        byte[] head = new byte[4];
        int read = 0;
        try (InputStream in = new FileInputStream(candidate)) {
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            return -10;
        }
        if (read < head.length || !"%PDF".equals(new String(head, StandardCharsets.ISO_8859_1))) {
            return -3;
        }
        file = candidate;
        return 0;
    }

    public void Close() {
        file = null;
        pagesMaxSize = null;
        sizeRead = false;
    }

    /**
     * The largest page width and height in PDF points, from the file's /MediaBox entries; null
     * when no document is open or no plain /MediaBox entry can be read (e.g. inside compressed
     * object streams). Reads the file once, so the first call belongs off the main thread.
     */
    public float[] GetPagesMaxSize() {
        if (file == null) {
            return null;
        }
        if (!sizeRead) {
            sizeRead = true;
            try {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                Matcher m = MEDIA_BOX.matcher(content);
                float maxWidth = 0f;
                float maxHeight = 0f;
                while (m.find()) {
                    try {
                        float width = Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)));
                        float height = Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
                        maxWidth = Math.max(maxWidth, width);
                        maxHeight = Math.max(maxHeight, height);
                    } catch (NumberFormatException ignored) {
                        // a malformed number: skip this entry
                    }
                }
                if (maxWidth > 0f && maxHeight > 0f) {
                    pagesMaxSize = new float[]{maxWidth, maxHeight};
                }
            } catch (IOException e) {
                pagesMaxSize = null;
            }
        }
        return pagesMaxSize;
    }
}
