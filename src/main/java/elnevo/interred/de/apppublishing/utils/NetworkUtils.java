/*
 * Wraps HttpURLConnection for the app's server traffic. The JSON loaders build a JSON body through
 * buildJsonRequestString and add Basic credentials from the static ht-access fields; some
 * overloads also add the static token. They send the body only when the method is "POST" and
 * return the response text with line breaks removed, throwing ServerErrorException for status
 * codes they do not accept. The bitmap, SVG and file loaders share the connection setup but read
 * raw streams, and writeFromRemoteToFile reports progress to, and polls cancellation from, a
 * ProgressPublisher. The setters must run before the requests they should affect, because the
 * loaders read the static fields when each request is built.
 */
package elnevo.interred.de.apppublishing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
    /**
     * The username and password are process-wide statics, combined as "username:password" into the
     * Basic Authorization header by every JSON loader and by loadBitmapFromRemote; changing them
     * affects every later request from any caller.
     */
    private static String HT_ACCESS_PASSWORD = "";
    private static String HT_ACCESS_USERNAME = "";
    private static final String TAG = "NetworkUtils";
    /**
     * Chunk size in bytes (4096) for each read of the download loop in writeFromRemoteToFile.
     */
    private static final int BYTE_WINDOW_SIZE = 1024 * 4;
    /**
     * Shared auth token, read by the five-argument and the params-plus-headers loaders; while it
     * is null, neither the "authtoken" header nor the "authtoken" parameter is sent.
     */
    private static String theToken;

    public static void setHtAccessUsername(String htAccessUsername) {
        HT_ACCESS_USERNAME = htAccessUsername;
    }

    public static void setHtAccessPassword(String htAccessPassword) {
        HT_ACCESS_PASSWORD = htAccessPassword;
    }

    /**
     * Produces the request body
     * {"header":{"device":{"type","app_time"},"os":{"version","type","sdk_version"},"app_version"},"data":{"response_type"}},
     * where response_type is "checksum" when the flag is true and "data" otherwise; app_time is
     * the current epoch milliseconds as a string.
     */
    private static String buildJsonRequestString(boolean responseTypeIsChecksum) throws JSONException {
        JSONObject queryJson = new JSONObject();

        JSONObject clientAppJson = new JSONObject();
        JSONObject clientAppDeviceJson = new JSONObject();
        JSONObject clientAppOSJson = new JSONObject();

        JSONObject responseJson = new JSONObject();

        String deviceModel = Build.MODEL;
        String appTime = System.currentTimeMillis() + "";
        String osVersionName = Build.VERSION.RELEASE;

        if (responseTypeIsChecksum) {
            responseJson.put("response_type", "checksum");
        } else
            responseJson.put("response_type", "data");

        clientAppOSJson.put("version", osVersionName);
        clientAppOSJson.put("type", "android");
        clientAppOSJson.put("sdk_version", Build.VERSION.SDK_INT);
        clientAppDeviceJson.put("type", deviceModel);
        clientAppDeviceJson.put("app_time", appTime);
        clientAppJson.put("device", clientAppDeviceJson);
        clientAppJson.put("os", clientAppOSJson);
        clientAppJson.put("app_version", "101.201905211730");
        queryJson.put("header", clientAppJson);
        queryJson.put("data", responseJson);

        return queryJson.toString();
    }

    /**
     * Same body as the one-argument overload, plus each entry of extraParams as an extra top-level
     * key; extraParams must not be null.
     */
    private static String buildJsonRequestString(boolean responseTypeIsChecksum, HashMap<String, String> extraParams) throws JSONException {
        JSONObject queryJson = new JSONObject();

        JSONObject clientAppJson = new JSONObject();
        JSONObject clientAppDeviceJson = new JSONObject();
        JSONObject clientAppOSJson = new JSONObject();

        JSONObject responseJson = new JSONObject();

        String deviceModel = Build.MODEL;
        String appTime = System.currentTimeMillis() + "";
        String osVersionName = Build.VERSION.RELEASE;

        if (responseTypeIsChecksum) {
            responseJson.put("response_type", "checksum");
        } else
            responseJson.put("response_type", "data");

        clientAppOSJson.put("version", osVersionName);
        clientAppOSJson.put("type", "android");
        clientAppOSJson.put("sdk_version", Build.VERSION.SDK_INT);
        clientAppDeviceJson.put("type", deviceModel);
        clientAppDeviceJson.put("app_time", appTime);
        clientAppJson.put("device", clientAppDeviceJson);
        clientAppJson.put("os", clientAppOSJson);
        clientAppJson.put("app_version", "101.201905211730");
        queryJson.put("header", clientAppJson);
        queryJson.put("data", responseJson);

        // JSONObject.put replaces existing keys, so an extra parameter named "header" or "data"
        // overwrites the built object with a plain string.
        for (String var : extraParams.keySet()) {
            queryJson.put(var, extraParams.get(var));
        }

        return queryJson.toString();
    }

    /**
     * Stores the token that the token-aware loaders attach to later requests; passing null stops
     * them from sending it.
     */
    public static void setTheToken(String theToken) {
        NetworkUtils.theToken = theToken;
    }

    public static String getTheToken() {
        return theToken;
    }

    /**
     * Fetches JSON Data from remote Server
     *
     * @param urlString   Specifies the URL of Server to fetch Data from
     * @param httpMethod  Either "GET" or "POST"
     * @param onlyCheckum Whether or not to only retrieve Checksum
     * @param params      Parameters to be sent to the server
     * @return JSON Formatted String which holds remote data
     * @throws IOException          Exception that handles origin of error
     * @throws ServerErrorException Custom Exception to address specific server errors
     */
    public static String loadJsonFromRemote(@NonNull String urlString, @NonNull String httpMethod, boolean onlyCheckum, HashMap<String, String> params) throws IOException, ServerErrorException {
        // This overload accepts more status codes than the others, adds the token and an app id to
        // the caller's params, and trims every parameter value before putting them into the JSON
        // body.
        URL remoteDataUrl = new URL(urlString);
        StringBuilder inputStringBuilder = new StringBuilder();

        Log.d("NETLOG", "opening Network connection");
        HttpURLConnection remoteDataConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(remoteDataUrl.openConnection());
        if (!(remoteDataConnection instanceof HttpsURLConnection)) {
            Log.w(TAG, "Connection is not secure!");
        }

        remoteDataConnection.setInstanceFollowRedirects(true);
        remoteDataConnection.setConnectTimeout(30000);
        remoteDataConnection.setReadTimeout(30000);

        // This writes into the caller's map, so after the call the map still holds "authtoken" and
        // "appid"; params must not be null.
        if (NetworkUtils.theToken != null)
            params.put("authtoken", NetworkUtils.theToken);

        params.put("appid", "4711");

        // Replacing values of existing keys does not change the map's structure, so iterating
        // keySet while calling put does not throw; any null value would throw a
        // NullPointerException on trim.
        for (String var : params.keySet())
            params.put(var, params.get(var).trim());

        // If JSON building fails, the body stays empty and a POST sends Content-Length 0.
        String jsonPostBodyString = "";
        try {
            jsonPostBodyString = NetworkUtils.buildJsonRequestString(onlyCheckum, params);
        } catch (JSONException ignored) {
        }

        remoteDataConnection.setRequestProperty("Accept", "*/*");
        remoteDataConnection.setRequestProperty("Content-Type", "application/json");

        remoteDataConnection.setRequestProperty("x-client", "wrapper-app");
        remoteDataConnection.setRequestProperty("HTTP-X-CLIENT", "wrapper-app");
        remoteDataConnection.setRequestProperty("source-type", "grid");

        // With empty credentials this encodes just ":".
        remoteDataConnection.setRequestProperty(
                "Authorization",
                "Basic " + Base64.encodeToString((HT_ACCESS_USERNAME + ":" + HT_ACCESS_PASSWORD).getBytes("UTF-8"), Base64.NO_WRAP)
        );

        if (NetworkUtils.theToken != null)
            remoteDataConnection.setRequestProperty("authtoken", NetworkUtils.theToken);

        remoteDataConnection.setInstanceFollowRedirects(true);

        // Only the exact string "POST" changes the method; any other value leaves
        // HttpURLConnection's default GET and sends no body, although one was built.
        if (httpMethod.equals("POST")) {
            // A SocketTimeoutException while connecting or writing the body is swallowed, so the
            // code still goes on to getResponseCode, which then fails or succeeds by itself.
            try {
                remoteDataConnection.setRequestMethod(httpMethod);
                remoteDataConnection.setDoOutput(true);
                remoteDataConnection.setRequestProperty("Content-Length", "" + jsonPostBodyString.getBytes("UTF-8").length);
                DataOutputStream wr = new DataOutputStream(remoteDataConnection.getOutputStream());
                wr.write(jsonPostBodyString.getBytes("UTF-8"));
                wr.close();
            } catch (SocketTimeoutException ignored) {
            }
        }

        int serverResponseCode = remoteDataConnection.getResponseCode();
        // Status codes 200, 400, 402 and 502 count as answers whose body is returned; every other
        // code, for example 404 or 500, disconnects and throws with that code.
        if (serverResponseCode != 200 && serverResponseCode != 400 && serverResponseCode != 402 && serverResponseCode != 502) {
            remoteDataConnection.disconnect();
            throw new ServerErrorException(serverResponseCode);
        } else {
            java.io.InputStream responseInputStream;
            if (serverResponseCode != 200) {
                // getErrorStream can return null when the server sends no body; that case is
                // returned as an empty string.
                responseInputStream = remoteDataConnection.getErrorStream();
            } else {
                responseInputStream = remoteDataConnection.getInputStream();
            }
            if (responseInputStream == null) {
                remoteDataConnection.disconnect();
                return "";
            }
            // readLine drops line terminators, so a body "{\n\"a\":1\n}" comes back as
            // "{\"a\":1}"; this keeps JSON valid but would merge text across lines.
            BufferedReader streamBufferedReader = new BufferedReader(new InputStreamReader(responseInputStream));
            String nextLine;
            while ((nextLine = streamBufferedReader.readLine()) != null) {
                inputStringBuilder.append(nextLine);
            }
            streamBufferedReader.close();
            remoteDataConnection.disconnect();
            return inputStringBuilder.toString();
        }
    }

    /**
     * Unlike the five-argument overload without headers, this one neither adds the token or app id
     * to params nor trims them, sets no Content-Type, and accepts only status 200.
     */
    public static String loadJsonFromRemote(@NonNull String urlString, @NonNull String httpMethod, boolean onlyCheckum, HashMap<String, String> params, HashMap<String, String> headers) throws IOException, ServerErrorException {
        URL remoteDataUrl = new URL(urlString);
        StringBuilder inputStringBuilder = new StringBuilder();

        HttpURLConnection remoteDataConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(remoteDataUrl.openConnection());
        if (!(remoteDataConnection instanceof HttpsURLConnection)) {
            Log.w(TAG, "Connection is not secure!");
        }

        remoteDataConnection.setInstanceFollowRedirects(true);
        remoteDataConnection.setConnectTimeout(30000);
        remoteDataConnection.setReadTimeout(30000);

        String jsonPostBodyString = "";
        try {
            jsonPostBodyString = NetworkUtils.buildJsonRequestString(onlyCheckum, params);
        } catch (JSONException ignored) {
        }

        remoteDataConnection.setRequestProperty("Accept", "*/*");

        remoteDataConnection.setRequestProperty("x-client", "wrapper-app");
        remoteDataConnection.setRequestProperty("HTTP-X-CLIENT", "wrapper-app");

        remoteDataConnection.setRequestProperty(
                "Authorization",
                "Basic " + Base64.encodeToString((HT_ACCESS_USERNAME + ":" + HT_ACCESS_PASSWORD).getBytes("UTF-8"), Base64.NO_WRAP)
        );

        // Caller headers are applied after Authorization, so an "Authorization" entry replaces the
        // Basic credentials; setRequestProperty replaces earlier values of the same key.
        for (String var : headers.keySet())
            remoteDataConnection.setRequestProperty(var, headers.get(var));

        // Set after the caller's headers, so a non-null stored token wins over any "authtoken"
        // entry in the headers map.
        if (NetworkUtils.theToken != null)
            remoteDataConnection.setRequestProperty("authtoken", NetworkUtils.theToken);

        remoteDataConnection.setInstanceFollowRedirects(true);

        if (httpMethod.equals("POST")) {
            remoteDataConnection.setRequestMethod(httpMethod);
            remoteDataConnection.setDoOutput(true);
            remoteDataConnection.setRequestProperty("Content-Length", "" + jsonPostBodyString.getBytes("UTF-8").length);
            DataOutputStream wr = new DataOutputStream(remoteDataConnection.getOutputStream());
            wr.write(jsonPostBodyString.getBytes("UTF-8"));
            wr.close();
        }

        int serverResponseCode = remoteDataConnection.getResponseCode();
        // Any status other than 200, including other 2xx codes, disconnects and throws
        // ServerErrorException with that code.
        if (serverResponseCode != 200) {
            remoteDataConnection.disconnect();
            throw new ServerErrorException(serverResponseCode);
        } else {
            BufferedReader streamBufferedReader = new BufferedReader(new InputStreamReader(remoteDataConnection.getInputStream()));
            String nextLine;
            while ((nextLine = streamBufferedReader.readLine()) != null) {
                inputStringBuilder.append(nextLine);
            }
            streamBufferedReader.close();
            remoteDataConnection.disconnect();
            return inputStringBuilder.toString();
        }
    }

    /**
     * Form-encodes the map as key=value pairs joined by "&" in HashMap iteration order; URLEncoder
     * turns spaces into "+", so {"a b":"c&d"} gives "a+b=c%26d", and an empty map gives "".
     */
    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Fetches JSON Data from remote Server
     *
     * @param urlString            Specifies the URL of Server to fetch Data from
     * @param httpMethod           Either "GET" or "POST"
     * @param requestChecksumsOnly Whether or not to only retrieve Checksum
     * @return JSON Formatted String which holds remote data
     * @throws IOException          Exception that handles origin of error
     * @throws ServerErrorException Custom Exception to address specific server errors
     */
    @NonNull
    public static String loadJsonFromRemote(@NonNull String urlString, @NonNull String httpMethod, boolean requestChecksumsOnly) throws IOException, ServerErrorException {
        // This overload builds the body without extra parameters, sends no token and no
        // source-type header, and accepts only status 200.
        URL remoteDataUrl = new URL(urlString);
        StringBuilder inputStringBuilder = new StringBuilder();

        HttpURLConnection remoteDataConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(remoteDataUrl.openConnection());
        if (!(remoteDataConnection instanceof HttpsURLConnection)) {
            Log.w(TAG, "Connection is not secure!");
        }

        remoteDataConnection.setInstanceFollowRedirects(true);
        // Timeouts here are 10 seconds for connecting and for each read, against 30 seconds in the
        // other JSON loaders.
        remoteDataConnection.setConnectTimeout(10 * 1000);
        remoteDataConnection.setReadTimeout(10 * 1000);

        String jsonPostBodyString = "";
        try {
            jsonPostBodyString = NetworkUtils.buildJsonRequestString(requestChecksumsOnly);
        } catch (JSONException ignored) {
        }

        remoteDataConnection.setRequestProperty("Accept", "*/*");

        remoteDataConnection.setRequestProperty("x-client", "wrapper-app");
        remoteDataConnection.setRequestProperty("HTTP-X-CLIENT", "wrapper-app");

        remoteDataConnection.setRequestProperty(
                "Authorization",
                "Basic " + Base64.encodeToString((HT_ACCESS_USERNAME + ":" + HT_ACCESS_PASSWORD).getBytes("UTF-8"), Base64.NO_WRAP)
        );
        remoteDataConnection.setInstanceFollowRedirects(true);

        // Any method other than "POST" sends a GET without writing the body.
        if (httpMethod.equals("POST")) {
            remoteDataConnection.setRequestMethod(httpMethod);
            remoteDataConnection.setDoOutput(true);
            remoteDataConnection.setRequestProperty("Content-Length", "" + jsonPostBodyString.getBytes("UTF-8").length);
            DataOutputStream wr = new DataOutputStream(remoteDataConnection.getOutputStream());
            wr.write(jsonPostBodyString.getBytes("UTF-8"));
            wr.close();
        }

        int serverResponseCode = remoteDataConnection.getResponseCode();
        if (serverResponseCode != 200) {
            remoteDataConnection.disconnect();
            throw new ServerErrorException(serverResponseCode);
        } else {
            BufferedReader streamBufferedReader = new BufferedReader(new InputStreamReader(remoteDataConnection.getInputStream()));
            String nextLine;
            while ((nextLine = streamBufferedReader.readLine()) != null) {
                inputStringBuilder.append(nextLine);
            }
            streamBufferedReader.close();
            remoteDataConnection.disconnect();
            return inputStringBuilder.toString();
        }
    }

    /**
     * Fetches JSON Data from remote Server
     *
     * @param urlString           Specifies the URL of Server to fetch Data from
     * @param httpMethod          Either "GET" or "POST"
     * @param additionalHeaders   Additional Headers to include in request
     * @param requestChecksumOnly Whether or not to only retrieve Checksum
     * @return JSON Formatted String which holds remote data
     * @throws IOException          Exception that handles origin of error
     * @throws ServerErrorException Custom Exception to address specific server errors
     */
    @NonNull
    public static String loadJsonFromRemote(@NonNull String urlString, @NonNull String httpMethod, @Nullable HashMap<String, String> additionalHeaders, boolean requestChecksumOnly) throws IOException, ServerErrorException {
        // A null additionalHeaders map is allowed and just skipped; this overload never sends the
        // stored token.
        URL remoteDataUrl = new URL(urlString);
        StringBuilder inputStringBuilder = new StringBuilder();

        HttpURLConnection remoteDataConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(remoteDataUrl.openConnection());
        if (!(remoteDataConnection instanceof HttpsURLConnection)) {
            Log.w(TAG, "Connection is not secure!");
        }

        remoteDataConnection.setInstanceFollowRedirects(true);
        remoteDataConnection.setConnectTimeout(30 * 1000);
        remoteDataConnection.setReadTimeout(30 * 1000);

        String jsonPostBodyString = "";
        try {
            jsonPostBodyString = NetworkUtils.buildJsonRequestString(requestChecksumOnly);
        } catch (JSONException ignored) {
        }

        remoteDataConnection.setRequestProperty("Accept", "*/*");

        remoteDataConnection.setRequestProperty("x-client", "wrapper-app");
        remoteDataConnection.setRequestProperty("HTTP-X-CLIENT", "wrapper-app");

        remoteDataConnection.setRequestProperty("source-type", "grid");

        remoteDataConnection.setRequestProperty(
                "Authorization",
                "Basic " + Base64.encodeToString((HT_ACCESS_USERNAME + ":" + HT_ACCESS_PASSWORD).getBytes("UTF-8"), Base64.NO_WRAP)
        );

        // Entries are applied after Authorization and source-type, so a caller can replace either
        // of them.
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                remoteDataConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        remoteDataConnection.setInstanceFollowRedirects(true);

        if (httpMethod.equals("POST")) {
            remoteDataConnection.setRequestMethod(httpMethod);
            remoteDataConnection.setDoOutput(true);
            remoteDataConnection.setRequestProperty("Content-Length", "" + jsonPostBodyString.getBytes("UTF-8").length);
            DataOutputStream wr = null;

            // A failure to open the output stream is printed and the body is not written; the code
            // still asks for the response code.
            try {
                wr = new DataOutputStream(remoteDataConnection.getOutputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (wr != null) {
                wr.write(jsonPostBodyString.getBytes("UTF-8"));
                wr.close();
            }
        }

        // If getResponseCode throws, the code stays -1, so the caller gets
        // ServerErrorException(-1) instead of the original exception.
        int serverResponseCode = -1;
        try {
            serverResponseCode = remoteDataConnection.getResponseCode();
        } catch (Exception e) {

        }
        if (serverResponseCode != 200) {
            remoteDataConnection.disconnect();
            throw new ServerErrorException(serverResponseCode);
        } else {
            BufferedReader streamBufferedReader = new BufferedReader(new InputStreamReader(remoteDataConnection.getInputStream()));
            String nextLine;
            while ((nextLine = streamBufferedReader.readLine()) != null) {
                inputStringBuilder.append(nextLine);
            }
            streamBufferedReader.close();
            remoteDataConnection.disconnect();
            return inputStringBuilder.toString();
        }
    }

    /**
     * Builds a Uri out of a base uri and any number of path segments
     *
     * @param baseUri A string such as "https://cdn.example"
     * @param path    Path segments such as "publications" or an id
     * @return Uri object containing the base uri with the appended path segments
     */
    @NonNull
    public static Uri buildNetworkUri(@NonNull String baseUri, @NonNull String... path) {
        // Only the first segment loses one leading "/", and the caller's array is changed in
        // place; for example "/api" becomes "api", so no empty segment is added after the base.
        if (path.length > 0 && path[0] != null)
            if (path[0].startsWith("/"))
                path[0] = path[0].substring(1);

        Uri uri = Uri.parse(baseUri);

        // appendEncodedPath does not escape, so a segment may carry "/" or a "?query" as written,
        // and the query part is handled below.
        for (String argument : path)
            uri = uri.buildUpon()
                    .appendEncodedPath(argument)
                    .build();

        if (uri.toString().contains("?")) {
            String getParams = uri.toString().substring(uri.toString().indexOf('?') + 1);
            String[] splittedGetParams = getParams.split("&");
            String stringUri = uri.toString();
            String preservedStringUri = stringUri.substring(0, stringUri.indexOf("?"));
            Uri.Builder uriBuilder = Uri.parse(preservedStringUri)
                    .buildUpon();
            for (int i = 0; i < splittedGetParams.length; i++) {
                String[] splittedParam = splittedGetParams[i].split("=");
                // Only parts with exactly one "=" survive; "x" and "a=b=c" are dropped. Values
                // that are already percent-encoded get encoded again, for example "%20" becomes
                // "%2520".
                if (splittedParam.length == 2) {
                    uriBuilder = uriBuilder
                            .appendQueryParameter(splittedParam[0], splittedParam[1]);
                }
            }
            uri = uriBuilder.build();
        }

        return uri;
    }

    /**
     * Fetches an Image from remote Server
     *
     * @param urlString  Specifies the URL of Server to fetch Data from
     * @param httpMethod Either "GET" or "POST"
     * @return A Bitmap object which holds the resulting image
     * @throws IOException          Exception that handles origin of error
     * @throws ServerErrorException Custom Exception to address specific server errors
     */
    @NonNull
    public static Bitmap loadBitmapFromRemote(@NonNull String urlString, @NonNull String httpMethod) throws IOException, ServerErrorException {
        // No timeouts or status check here; for an error status, getInputStream throws
        // IOException, so decoding runs only on a readable stream.
        URL remoteDataUrl = new URL(urlString);
        HttpURLConnection remoteDataConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(remoteDataUrl.openConnection());

        if (!(remoteDataConnection instanceof HttpsURLConnection)) {
            Log.w(TAG, "Connection is not secure!");
        }

        String jsonPostBodyString = "";
        try {
            jsonPostBodyString = NetworkUtils.buildJsonRequestString(false);
        } catch (JSONException ignored) {
        }

        remoteDataConnection.setRequestProperty("Accept", "*/*");
        remoteDataConnection.setInstanceFollowRedirects(true);
        remoteDataConnection.setRequestProperty(
                "Authorization",
                "Basic " + Base64.encodeToString((HT_ACCESS_USERNAME + ":" + HT_ACCESS_PASSWORD).getBytes("UTF-8"), Base64.NO_WRAP)
        );

        if (httpMethod.equals("POST")) {
            remoteDataConnection.setRequestMethod(httpMethod);
            remoteDataConnection.setDoOutput(true);
            remoteDataConnection.setRequestProperty("Content-Length", "" + jsonPostBodyString.getBytes("UTF-8").length);
            DataOutputStream wr = new DataOutputStream(remoteDataConnection.getOutputStream());
            wr.write(jsonPostBodyString.getBytes("UTF-8"));
            wr.close();
        }

        java.io.InputStream inputStream = remoteDataConnection.getInputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, so a 1000x1000 image
        // needs about 2 MB instead of 4 MB, at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // inPurgeable is only honoured before API 21, so it is set only there.
        if (Build.VERSION.SDK_INT < 21)
            options.inPurgeable = true;
        Bitmap outputBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        // If the stream does not decode as an image, ServerErrorException is thrown with no status
        // code.
        if (outputBitmap != null) {
            inputStream.close();
            remoteDataConnection.disconnect();
            return outputBitmap;
        } else
            throw new ServerErrorException();
    }

    /**
     * Streams the URL's body into the file in 4096-byte chunks, asking progressPublisher between
     * chunks whether to stop and sending it a formatted percentage; a null publisher downloads
     * without progress or cancellation.
     */
    public static void writeFromRemoteToFile(@NonNull String urlString, @NonNull File file, @Nullable ProgressPublisher progressPublisher) throws IOException, ServerErrorException {
        URL remoteDataUrl = new URL(urlString);

        HttpURLConnection remoteDataConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(remoteDataUrl.openConnection());

        if (!(remoteDataConnection instanceof HttpsURLConnection)) {
            Log.w(TAG, "Connection is not secure!");
        }

        // If the file cannot be created, the code throws ServerErrorException(-100), which is not
        // an HTTP status.
        if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new ServerErrorException(-100);
            }
        }

        remoteDataConnection.setRequestProperty("Accept", "*/*");
        remoteDataConnection.setInstanceFollowRedirects(true);
        java.io.InputStream inputStream = remoteDataConnection.getInputStream();
        // FileOutputStream truncates an existing file, so a new download replaces the old content
        // rather than appending.
        DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(file));
        byte[] buffer = new byte[BYTE_WINDOW_SIZE];
        long totalLen = 0;
        // getContentLengthLong is used from API 24 onward so lengths above the int range are read
        // correctly; both calls return -1 when the server sends no length.
        long contentLength = Build.VERSION.SDK_INT > 23 ? remoteDataConnection.getContentLengthLong() : remoteDataConnection.getContentLength();
        int lengthOfBytesRead;
        boolean hasBeenCancelled = false;
        boolean isFirstUIUpdate = true;
        // The read happens before the cancellation check in the condition. Once the publisher
        // reports cancellation, that chunk is still written, one more chunk is read but not
        // written, and the loop ends, leaving a partial file.
        while ((lengthOfBytesRead = inputStream.read(buffer, 0, BYTE_WINDOW_SIZE)) > -1 && !hasBeenCancelled) {
            if (progressPublisher != null && progressPublisher.hasBeenCancelled()) {
                hasBeenCancelled = true;
            } else {
                hasBeenCancelled = false;
            }
            outputStream.write(buffer, 0, lengthOfBytesRead);
            totalLen += lengthOfBytesRead;
            if (progressPublisher != null) {
                if (!hasBeenCancelled) {
                    // Example: after 4096 of 16384 bytes, the percentage is 4096 * 100 / 16384 =
                    // 25.0.
                    float percentage = totalLen * 100.f / contentLength;
                    // The German locale formats with a decimal comma, so 25.0 is sent as "25,00
                    // %"; the flag is true only for the first published update.
                    progressPublisher.publishProgress(String.format(Locale.GERMAN, "%.2f", percentage) + " %", isFirstUIUpdate);
                    if (isFirstUIUpdate) isFirstUIUpdate = false;
                }
            }
        }
        inputStream.close();
        outputStream.close();
    }

    @NonNull
    public static String loadSvgStringFromRemote(@NonNull String urlString) throws IOException {
        // Reads the whole body as text with no credentials, timeouts or status check; unlike the
        // JSON loaders, it keeps line breaks.
        URL remoteDataUrl = new URL(urlString);
        HttpURLConnection remoteDataConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(remoteDataUrl.openConnection());
        if (!(remoteDataConnection instanceof HttpsURLConnection)) {
            Log.w(TAG, "Connection is not secure!");
        }
        remoteDataConnection.setRequestProperty("Accept", "*/*");
        remoteDataConnection.setInstanceFollowRedirects(true);
        java.io.InputStream inputStream = remoteDataConnection.getInputStream();
        // The "\A" delimiter matches only at input start, so next() returns the entire stream as
        // one token, and an empty body yields "".
        Scanner iS = new Scanner(inputStream).useDelimiter("\\A");
        String result = iS.hasNext() ? iS.next() : "";
        inputStream.close();
        iS.close();
        return result;
    }
}
