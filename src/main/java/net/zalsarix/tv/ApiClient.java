/*
 * Sends HTTP requests through HttpURLConnection and either returns the body parsed as JSON or
 * writes it to a file. A GET carries its form data in the query string; a POST carries it in the
 * body, url-encoded or as multipart. Map and list arguments are first flattened into bracketed
 * field names. The open connection and the cancelled flag are shared across threads. Once
 * cancelConnection has run, this instance opens nothing more.
 */
package net.zalsarix.tv;

import android.os.RecoverySystem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zalsarix.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the API: JSON answers and file downloads, GET or POST with form data (nested maps
 * and lists as name[key][0] fields). One connection at a time, which cancelConnection breaks off.
 */
public class ApiClient {
	public static final String LOG_TAG = "ApiClient";

	/**
	 * Read timeout in ms; the connect timeout is this value capped at 15000.
	 */
	private int timeout = 30000;
	private volatile HttpURLConnection connection;
	/**
	 * Set only by cancelConnection and never reset, so it blocks every later open and copy.
	 */
	private volatile boolean cancelled = false;
	private RecoverySystem.ProgressListener progressListener;

	public void setTimeout(int millis) { timeout = millis; }

	public void setProgressListener(RecoverySystem.ProgressListener listener) { progressListener = listener; }

	public void cancelConnection() {
		// The flag is set before disconnecting, so a copy loop that is interrupted also stops and
		// its partial answer is discarded.
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) c.disconnect();
	}

	public JSONObject getJsonFromUri(String uri) {
		return getJsonFromUri(uri, "get", null);
	}

	/** The answer as JSON; null on a network error, an HTTP error without JSON, or a cancel. */
	public JSONObject getJsonFromUri(String uri, String method, Object post) {
		String body = requestString(uri, method, post == null ? null : encode(post), "application/x-www-form-urlencoded");
		return body == null ? null : parse(body);
	}

	/** POST as multipart/form-data: the form fields and the files. */
	public JSONObject postMultipart(String uri, Map<String, Object> fields, Map<String, File> files) {
		// A random boundary makes a clash with field values or file bytes unlikely.
		String boundary = "----neg" + UUID.randomUUID().toString().replace("-", "");
		// The whole body, files included, is built in memory before the connection opens.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(buf);
			for (Map.Entry<String, String> f : flatten(fields).entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
				out.write(f.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> f : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
						+ f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				try (InputStream in = new FileInputStream(f.getValue())) { copy(in, out, -1); }
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(LOG_TAG, "multipart: " + e.getMessage());
			return null;
		}
		String body = request(uri, "post", buf.toByteArray(), "multipart/form-data; boundary=" + boundary);
		return body == null ? null : parse(body);
	}

	/** Downloads uri into dest (through a .part file); false on an error or a cancel. */
	public boolean getFile(File dest, String uri, String method, Object post) {
		// Writing to a .part file lets dest appear only through the rename after a full download.
		File part = new File(dest.getPath() + ".part");
		HttpURLConnection c = null;
		try {
			c = open(uri, method, post == null ? null : encode(post).getBytes("UTF-8"), "application/x-www-form-urlencoded");
			// Only status 200 counts; any other status returns false without reading the body.
			if (c == null || c.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				copy(in, out, c.getContentLength());
			}
			// A cancel stops copy early, and the incomplete .part must not become dest.
			if (cancelled) return false;
			return part.renameTo(dest);
		} catch (IOException e) {
			Log.e(LOG_TAG, "getFile " + uri + ": " + e.getMessage());
			return false;
		} finally {
			// Removes the .part when dest does not exist after the steps above.
			if (!dest.exists()) part.delete();
			if (c != null) c.disconnect();
			connection = null;
		}
	}

	private String requestString(String uri, String method, String data, String type) {
		try {
			return request(uri, method, data == null ? null : data.getBytes("UTF-8"), type);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private String request(String uri, String method, byte[] data, String type) {
		HttpURLConnection c = null;
		try {
			c = open(uri, method, data, type);
			if (c == null) return null;
			int code = c.getResponseCode();
			// Status 400 and up reads the error stream, so a JSON error answer still reaches the
			// caller. There may be no error stream at all.
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			if (in == null) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try { copy(in, out, -1); } finally { in.close(); }
			return cancelled ? null : out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(LOG_TAG, "request " + uri + ": " + e.getMessage());
			return null;
		} finally {
			if (c != null) c.disconnect();
			connection = null;
		}
	}

	private HttpURLConnection open(String uri, String method, byte[] data, String type) throws IOException {
		// After a cancel the null is taken by the callers as a failed request.
		if (cancelled) return null;
		boolean post = "post".equalsIgnoreCase(method);
		if (!post && data != null && data.length > 0) {
			// For a GET, e.g. /a?x=1 with the data b=2 becomes /a?x=1&b=2.
			uri += (uri.contains("?") ? "&" : "?") + new String(data, "UTF-8");
		}
		HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
		// Published before connecting, so a cancel can also break off a request that is still
		// connecting or sending.
		connection = c;
		c.setConnectTimeout(Math.min(timeout, 15000));
		c.setReadTimeout(timeout);
		c.setRequestProperty("Accept", "application/json");
		if (post) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				if (data != null) out.write(data);
			}
		}
		return c;
	}

	private void copy(InputStream in, OutputStream out, int total) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		// Ends at end of stream, on a read of 0 bytes, or when a cancel is seen.
		for (int n; !cancelled && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
			done += n;
			// Percent of total, e.g. 4096 of 16384 bytes gives 25. The long arithmetic keeps 100 *
			// done from overflowing.
			if (progressListener != null && total > 0) progressListener.onProgress((int) (100 * done / total));
		}
	}

	private static JSONObject parse(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "no JSON answer");
			return null;
		}
	}

	/** A string is sent as it is; a map becomes name=value pairs. */
	private static String encode(Object post) {
		// A string is sent unencoded, so the caller must encode it.
		if (post instanceof String) return (String) post;
		StringBuilder sb = new StringBuilder();
		if (post instanceof Map) {
			for (Map.Entry<String, String> e : flatten((Map<?, ?>) post).entrySet()) {
				if (sb.length() > 0) sb.append('&');
				try {
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException ignored) {
				}
			}
		}
		return sb.toString();
	}

	private static Map<String, String> flatten(Map<?, ?> map) {
		HashMap<String, String> out = new HashMap<String, String>();
		for (Map.Entry<?, ?> e : map.entrySet()) flatten(String.valueOf(e.getKey()), e.getValue(), out);
		return out;
	}

	private static void flatten(String name, Object value, Map<String, String> out) {
		if (value instanceof Map) {
			// Nesting adds brackets: {user: {tags: [a, b]}} gives user[tags][0]=a and
			// user[tags][1]=b. Null values add no field.
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) flatten(name + "[" + e.getKey() + "]", e.getValue(), out);
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) flatten(name + "[" + i + "]", list.get(i), out);
		} else if (value != null) {
			out.put(name, String.valueOf(value));
		}
	}
}
