/*
 * Reports a push-registration change to a backend in the background. The first parameter is the
 * URL to fetch and the second is the mode, "register" or "unregister". The response body is
 * checked by substring for an ok status and the matching body marker, and the GCM library's
 * registered-on-server flag is set to match. A confirmed registration also notifies
 * GCMIntentService, and nothing is passed back to the UI thread.
 */
package net.zalsarix.tv;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import net.zalsarix.util.Log;

public class GCMBackend extends AsyncTask<String, String, String> {
	
	private Context ctx;

	private static final String TAG = "GCMBackend";
	
	public GCMBackend(Context context) {
		ctx = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Callers must pass both the URL and the mode.
		String fileContent = getFileContent(params[0]);
		String mode = params[1];
		
		Log.v(TAG, "fileContent: " + fileContent);
		if (fileContent != null && fileContent.length() != 0) {
			if (mode != null) {
				if (mode.equals("register")) {
					// This is a plain substring match, not JSON parsing, so the server must send
					// "status":"ok" and the body marker with exactly this spacing.
					if (fileContent.contains("\"status\":\"ok\"") && fileContent.contains("\"body\":\"REGISTERED\"")) {
						GCMRegistrar.setRegisteredOnServer(ctx, true);
						Log.v(TAG, "setRegisteredOnServer: true");

						GCMIntentService.onBackendRegistered(ctx);						
					} else {
						// Any register response without both markers clears the flag, including an
						// unexpected body.
						Log.e(TAG, "setRegisteredOnServer: false");
						GCMRegistrar.setRegisteredOnServer(ctx, false);
					}
				} else if (mode.equals("unregister")) {
					// A failed unregister leaves the flag unchanged.
					if (fileContent.contains("\"status\":\"ok\"") && fileContent.contains("\"body\":\"UNREGISTERED\"")) {
						GCMRegistrar.setRegisteredOnServer(ctx, false);
						Log.v(TAG, "setRegisteredOnServer: false");
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the whole body with line breaks dropped, because readLine strips them, or null when
	 * any failure is caught below.
	 */
	protected String getFileContent(String uri_string) {
		Log.v(TAG, "getFileContent: " + uri_string);
        try {
            StringBuilder builder = new StringBuilder();

            URL url = new URL(uri_string);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Connecting and reading are each limited to 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            BufferedReader istream = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);

            for (String line = null; (line = istream.readLine()) != null;) {
                builder.append(line);
            }
            
            String data = builder.toString();
            istream.close();
            conn.disconnect();

            return data;
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "Socket timeout while retrieving file from: " + uri_string);
        } catch (IOException e) {
            Log.e(TAG, "I/O error while retrieving file from: " + uri_string);
        } catch (IllegalStateException e) {
			Log.e(TAG, "Incorrect URL: " + uri_string);
        } catch (Exception e) {
			Log.e(TAG, "Error while retrieving file from: " + uri_string);
		}
		
        return null;
	}

}
