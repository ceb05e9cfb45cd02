/*
 * Performs a login request on a background thread and reports progress, failure or success to the
 * supplied Handler. doInBackground hashes the credentials, posts the hash as the request body,
 * records the HTTP status and reads the JSON reply into the fields accessGroups, errorMessage and
 * password. onPostExecute then reads those fields to choose between LOGIN_ERROR and LOGIN_OK.
 * Network and parse failures are caught and leave the affected field at its default, so the final
 * choice rests on responseCode and errorMessage.
 */
package elnevo.interred.de.apppublishing.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import elnevo.interred.de.apppublishing.utils.AppUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLoginTask extends BaseAsyncTask<String, String, String>{
    public static final int LOGIN_PROGRESS = 412;
    public static final int LOGIN_ERROR = 786;
    public static final int LOGIN_OK = 567;

    /**
     * Filled from the reply's "access_groups" array; it stays null when the reply lacks that key
     * and is passed as-is in the success bundle.
     */
    private String[] accessGroups;
    /**
     * Stays 0 when no request was made (malformed URL or no connection) and becomes -1 when
     * reading the status throws, so both cases count as errors in onPostExecute.
     */
    private int responseCode;
    /**
     * Set to the entered password only when the reply body is non-empty, then returned in the
     * success bundle.
     */
    private String password;
    private String errorMessage;
    private static final String TAG = "AsyncLoginTask";

    public AsyncLoginTask(Handler mHandler){
        super(mHandler);
    }

    @Override
    protected String doInBackground(String... params) {
        // Expected order: login URL, user name, password, request method, salt for the login hash.
        if(params.length != 5){
            throw new IllegalArgumentException("Invalid parameter length.");
        }
        String loginUrl = params[0];
        String login = params[1];
        String passwd = params[2];
        String preferredRequestMethod = params[3];
        String hashSalt = params[4];
        String loginHash = "";
        try {
            // If hashing throws, loginHash stays "" and an empty request body is sent.
            loginHash = AppUtils.createLoginHash(login, passwd, hashSalt);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
        }
        Bundle progressMessage = new Bundle();
        progressMessage.putString(
                "progress",
                "Anmeldung wird gestartet."
        );
        sendMessage(LOGIN_PROGRESS, progressMessage);
        URL url = null;
        try {
            url = new URL(loginUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if(url != null) {
            HttpURLConnection connection = null;
            try {
                // Firebase Performance wraps the connection so the request is timed; the cast
                // expects an http or https URL.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(connection != null){
                if(!(connection instanceof HttpsURLConnection)){
                    Log.w(TAG, "Connection is not secure!");
                }
                try {
                    connection.setRequestMethod(preferredRequestMethod);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
                // Output must be enabled before getOutputStream so the hash can be written as the
                // request body.
                connection.setDoOutput(true);
                try {
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    os.write(loginHash.getBytes());
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // Called after the body stream is closed; this sends the request and waits for
                    // the status line.
                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    responseCode = -1;
                }
                StringBuilder jsonBuilder = new StringBuilder("");
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader((connection.getInputStream())));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (reader != null) {
                    try {
                        String line;
                        // Each line read sends one progress message, so a multi-line reply yields
                        // several LOGIN_PROGRESS updates; lines are joined without separators.
                        while ((line = reader.readLine()) != null) {
                            jsonBuilder.append(line);
                            Bundle progressMsg = new Bundle();
                            progressMsg.putString("progress", "Anmeldung läuft.");
                            sendMessage(LOGIN_PROGRESS, progressMsg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An empty body leaves password, accessGroups and errorMessage unset.
                if (jsonBuilder.length() > 0) {
                    password = passwd;
                    JSONObject loginObject = null;
                    try {
                        loginObject = new JSONObject(jsonBuilder.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (loginObject != null) {
                        if (loginObject.has("access_groups")) {
                            JSONArray accessGroupArray = null;
                            try {
                                accessGroupArray = loginObject.getJSONArray("access_groups");
                            } catch (JSONException e) {
                            }
                            if (accessGroupArray != null) {
                                accessGroups = new String[accessGroupArray.length()];
                                for (int i = 0; i < accessGroupArray.length(); i++) {
                                    String tmpGroup = "";
                                    try {
                                        tmpGroup = accessGroupArray.getString(i);
                                    } catch (JSONException e) {
                                    }
                                    // An element that cannot be read as a string is stored as "",
                                    // so the array always matches the JSON array's length.
                                    accessGroups[i] = tmpGroup;
                                }
                            }
                        }
                        if (loginObject.has("error")) {
                            String errorMsg = "";
                            try {
                                errorMsg = loginObject.getString("error");
                            } catch (JSONException e) {
                            }
                            // A present "error" key whose value can't be read still sets
                            // errorMessage to "", which onPostExecute treats as no error.
                            errorMessage = errorMsg;
                        }
                    }
                }
            }
        }
        // The user name is returned so onPostExecute can put it into either bundle.
        return login;
    }

    @Override
    protected void onPostExecute(String s){
        super.onPostExecute(s);
        Bundle successMessageBundle = new Bundle();
        // && binds tighter than ||, so this reads (non-empty error message) or (status not 200).
        // Example: status 200 with "error": "x" gives LOGIN_ERROR; status 0 after a malformed URL
        // also gives LOGIN_ERROR with errorcode 0.
        if(errorMessage != null && !errorMessage.equals("")
                || responseCode != 200){
            successMessageBundle.putString("username", s);
            successMessageBundle.putString("error_message", errorMessage);
            successMessageBundle.putInt("errorcode", responseCode);
            sendMessage(LOGIN_ERROR, successMessageBundle);
        }
        else {
            successMessageBundle.putStringArray("access_groups", accessGroups);
            successMessageBundle.putString("username", s);
            successMessageBundle.putString("password", password);
            sendMessage(LOGIN_OK, successMessageBundle);
        }
    }
}
