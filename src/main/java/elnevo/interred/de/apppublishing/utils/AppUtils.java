/*
 * Static helpers used across the app, with no state of their own beyond constants: whatever they
 * share lives in preferences and content providers reached through the passed Context. The densest
 * path is image URL building, where a relative media path is resolved against a configured base,
 * the requested size is clamped to the device's stored maximum texture size, and the file name
 * gets size, emphasis and quality prefixes plus an MD5 token segment; the base-URL and max-texture
 * variants and the issue cleanup all route through buildUrlForImage. initAutoDownload chains
 * preference checks, two JSON fetches, access-group checks, a SHA-1 named target file,
 * notifications and a PdfContract insert into one synchronous daily run. The remaining helpers
 * cover tree searches over DataObjectRefactored, hashing to hex, date and byte formatting,
 * JSON-to-collection conversion and toolbar tinting.
 */
package elnevo.interred.de.apppublishing.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import elnevo.interred.de.apppublishing.BaseActivity;
import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.data.old.UserLoginRefactored;
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract;
import elnevo.interred.de.apppublishing.utils.contracts.PdfContract;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Serves both as the builder's channel and, on API 26 and above, as the id of the channel
     * registered just before the first notification, so both uses must keep the same value.
     */
    private static final String CHANNEL_ID = "AUTOMATIC DOWNLOAD CHANNEL";
    /**
     * The start, success and error notifications all share this id, so each later one replaces the
     * earlier one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 342;
    private final static String TAG = "AppUtils";

    /**
     * Decides by network type only: true when context and ConnectivityManager are present and the
     * active network is Wi-Fi, mobile or Ethernet; any other type, no active network or a null
     * context gives false.
     */
    public static boolean isNetworkOnline(Context context) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                connected = (networkInfo != null) && ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                        || (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET));
            }
        }
        return connected;
    }

    public static int getRandom(int min, int max) {
        Random r = new Random();
        // Requires max > 0, since nextInt(max) throws otherwise. Example: min 2, max 5: nextInt
        // gives 0..4, modulo 4 maps that into 0..3, and adding 2 yields 2..5.
        return r.nextInt(max) % (max - min + 1) + min;
    }

    /**
     * The texture size is never allowed to be bigger than the maximum texture size for the
     * software and hardware driver on this specific device.
     * <p>
     * Reads the devices maximum texture size from the shared prefs, 0 if it is not known.
     */
    public static int getMaxTextureSize(@Nullable Context context) {
        // 0 doubles as "unknown", both for a null context and for a missing or unparsable
        // preference.
        if (context == null) return 0;
        SharedPreferences prefs = context
                .getSharedPreferences("texture", Context.MODE_PRIVATE);
        // The size is kept as text in the private "texture" preferences file, so it is parsed
        // again on every call.
        String bufferSize = prefs.getString("texture_max_size", "");
        if (bufferSize == null) bufferSize = "";
        int textureBufferSize = 0;
        try {
            // Empty or non-numeric text raises NumberFormatException, which leaves the result at
            // 0.
            textureBufferSize = Integer.valueOf(bufferSize);
        } catch (NumberFormatException e) {
            //Ignore
        }
        return textureBufferSize;
    }

    /**
     * Prevents crashed by making sure, we don't load bitmaps that are bigger than possible.
     * If we need to reduce the size, the bigger side is set to the maximum and the other one
     * is scaled accordingly
     *
     * @return returns the input resolution if no correction is needed or the input could not be read
     */
    public static String correctResolutionIfBiggerThanMaxTextureSize(@Nullable Context context, @NonNull String resolution) {
        if (context == null) return resolution;
        // Expects "WIDTHxHEIGHT"; text that does not split into exactly two parts falls straight
        // through to the final return.
        String[] resSplit = resolution.split("x");
        if (resSplit.length == 2) {
            int textureBufferSize = getMaxTextureSize(context);
            Integer width = null;
            Integer height = null;
            try {
                width = Integer.valueOf(resSplit[0]);
                height = Integer.valueOf(resSplit[1]);
            } catch (NumberFormatException e) {
                // A failure in either part clears width, which skips all scaling below; height may
                // then be null too, but it is never read.
                width = null;
            }
            if (width != null) {
                // Width over the limit: the longer side is set to the limit and the other one
                // scaled by limit/longer. Example with limit 2048: "4000x3000" becomes
                // "2048x1536", and "3000x4000" becomes "1536x2048".
                if (width > textureBufferSize) {
                    if (width > height) {
                        // The scaled side is computed in double and truncated by the int cast, so
                        // 3000 * 0.512 gives 1536 and any fraction is cut off, never rounded up.
                        int ratio = (int) (height * (textureBufferSize / (double) width));
                        return textureBufferSize + "x" + ratio;
                    } else {
                        int ratio = (int) (width * (textureBufferSize / (double) height));
                        return ratio + "x" + textureBufferSize;
                    }
                } else if (height > textureBufferSize) {
                    int ratio = (int) (width * (textureBufferSize / (double) height));
                    return ratio + "x" + textureBufferSize;
                }
            }
        }
        return resolution;
    }

    public static String buildUrlForImageWithMaxTextureSize(@NonNull Context context, String server, boolean isHQ) {
        int textureBufferSize = getMaxTextureSize(context);
        // Asks for a square of the limit on each side, which the clamping step leaves as it is
        // because neither side exceeds the limit; an unknown limit yields "0x0".
        return buildUrlForImage(context, server, textureBufferSize + "x" + textureBufferSize, isHQ);
    }

    public static String buildUrlForImageWithBaseUrl(Context context, String server, String base, String res, boolean isHQ) {
        // Joins base and server with NetworkUtils.buildNetworkUri first, then sizes and tokenizes
        // the joined URL like any other.
        String url = NetworkUtils.buildNetworkUri(base, server).toString();
        return buildUrlForImage(context, url, res, isHQ);
    }

    /**
     * Builds the sized and tokenized url of an image, relative urls get the configured base url
     */
    public static String buildUrlForImage(@Nullable Context context, String server, @NonNull String res, boolean isHQ) {
        // Without a Context neither preferences nor providers can be read, so the path comes back
        // untouched, even if it is relative.
        if (context == null) {
            return server;
        }
        // Clamping comes first, so the w and h numbers written into the file name below never
        // exceed the device limit.
        res = AppUtils.correctResolutionIfBiggerThanMaxTextureSize(context, res);

        String[] resSplit;
        String base = null;
        //BASE
        if (!server.startsWith("http")) {
            // Only relative paths look up the base, from rows keyed "base" or "currSchemeAndHost";
            // no sort order is passed, so which of the two wins depends on the provider's row
            // order.
            String[] args = {"base", "currSchemeAndHost"};
            Cursor baseCursor = context.getContentResolver().query(ConfigContract.UrlEntry.CONTENT_URI,
                    new String[]{"VALUE", "KEY"},
                    "KEY = ? OR KEY = ?",
                    args, null);
            // With a null or empty cursor the path stays relative here, and base is filled from
            // resources below.
            if (baseCursor != null) {
                if (baseCursor.getCount() > 0) {
                    baseCursor.moveToFirst();
                    do {
                        //The value of the last row is used as base
                        base = baseCursor.getString(baseCursor.getColumnIndex("VALUE"));
                        baseCursor.moveToNext();
                    } while (!baseCursor.isAfterLast());

                    //SERVER
                    if (!server.startsWith("http")) {
                        if (server.startsWith("/")) {
                            server = server.substring(1, server.length());
                        }
                        server = Uri.parse(base).buildUpon().appendEncodedPath(server).build().toString();
                    }
                }
                baseCursor.close();
            }
        }
        // Absolute URLs and an empty config fall back to the base_url resource, so base is
        // non-null from here on.
        if (base == null) {
            base = context.getString(R.string.base_url);
        }

        // These resource arrays drive the salt replacement by index further down, independent of
        // the lists built from the provider.
        String[] servers = context.getResources().getStringArray(R.array.server);
        String[] salts = context.getResources().getStringArray(R.array.salts);

        String[] projection = {"server_adress", "salt"};
        // Each provider row adds its address and, when present, its salt; the two lists line up by
        // index only while every row has a salt.
        Cursor serverCursor = context.getContentResolver().query(ConfigContract.SupportedServersEntry.CONTENT_URI, projection, null, null, null);
        ArrayList<String> serverUrls = new ArrayList<>();
        ArrayList<String> serverSalts = new ArrayList<>();
        if (serverCursor != null) {
            if (serverCursor.getCount() > 0) {
                serverCursor.moveToFirst();
                do {
                    String url = serverCursor.getString(serverCursor.getColumnIndex("server_adress"));
                    String salt = serverCursor.getString(serverCursor.getColumnIndex("salt"));
                    if (salt != null) {
                        serverSalts.add(salt);
                    }
                    serverUrls.add(url);
                } while (serverCursor.moveToNext());
            }
            serverCursor.close();
        }
        //Fallback to resources if no server was found in the Cursor
        if (serverSalts.isEmpty()) {
            // Each list falls back to its resource array on its own, so one can come from the
            // provider and the other from resources.
            serverSalts.addAll(Arrays.asList(context.getResources().getStringArray(R.array.salts)));
        }
        if (serverUrls.isEmpty()) {
            serverUrls.addAll(Arrays.asList(context.getResources().getStringArray(R.array.server)));
        }
        //Add base to servers if it is missing on server list
        if (!serverUrls.contains(base)) {
            // The resolved base joins the candidates at the end, so it is considered only after
            // all listed servers.
            serverUrls.add(base);
        }
        //Check if we have the correct array positions set up
        boolean managedArray = false;
        // Stays empty unless the loop finds a salt; an empty salt skips the resource lookup below
        // and is hashed as "".
        String salt = "";
        Iterator<String> serverIterator = serverUrls.iterator();
        // The first branch does not look at the URL: whenever serverSalts is non-empty, the first
        // server has a non-null salt at index 0 and ends the loop with it. The URL-containment
        // branch only decides when no salts exist at all.
        while (serverIterator.hasNext()) {
            String nextServer = serverIterator.next();
            if (serverSalts.size() > serverUrls.indexOf(nextServer) && serverSalts.get(serverUrls.indexOf(nextServer)) != null) {
                salt = serverSalts.get(serverUrls.indexOf(nextServer));
                managedArray = true;
                break;
            } else if (server.contains(nextServer)) {
                managedArray = true;
                break;
            }
        }
        // When no candidate matched, the URL is returned resolved but without size, prefix or
        // token.
        if (managedArray) {
            // Both parts are indexed below, so res must contain an "x"; the clamped value keeps
            // that shape whenever the input had it.
            resSplit = res.split("x");
            // Everything after the last slash, query string included, which the emphasis parsing
            // below still needs.
            String file = server.substring(server.lastIndexOf('/') + 1, server.length());

            //Convert into m_ or mb_ depending on isHQ, unless it is converted already
            if (!file.matches("(m|mb)+_w[0-9]+_h[0-9]+_(.)*")) {
                //Shorten all sizes that we may have, stupid as they can be ?!
                if (resSplit[0].contains(".")) {
                    // Fractional sizes are truncated at the dot, e.g. "1536.75" becomes "1536";
                    // the height gets the same treatment.
                    String val = resSplit[0];
                    resSplit[0] = val.substring(0, val.indexOf('.'));
                }
                if (resSplit[1].contains(".")) {
                    String val = resSplit[1];
                    resSplit[1] = val.substring(0, val.indexOf('.'));
                }

                // E.g. "2048x1536" becomes "w2048_h1536".
                String size = "w" + resSplit[0] + "_" + "h" + resSplit[1];
                // A name that already starts with an x/y emphasis prefix keeps it and only gets
                // the size put in front; otherwise the prefix is built from the query.
                if (!file.matches("x[0-9]*_y[0-9]*(.)*")) {
                    //Read the emphasis point from the query parameters
                    String[] emphasisTW = {"emphasis_x", "emphasis_y"};
                    // A missing parameter defaults to 0, giving "x0_y0_" when neither is present.
                    int[] emphasisInt = {0, 0};
                    for (int i = 0; i < emphasisTW.length; i++) {
                        if (file.contains(emphasisTW[i])) {
                            // A value ends at the next '&' after its key or at the end of the
                            // name; e.g. "a.jpg?emphasis_x=40&emphasis_y=60" yields 40 and 60.
                            int offset = file.indexOf('&', file.indexOf(emphasisTW[i])) > 0 ? file.indexOf('&', file.indexOf(emphasisTW[i])) : file.length();
                            String emphasisValue = file.substring(file.indexOf(emphasisTW[i]), offset);
                            // Keeps only the part after '='; a non-numeric value falls back to 0
                            // below.
                            emphasisValue = emphasisValue.substring(emphasisValue.indexOf('=') + 1, emphasisValue.length());
                            try {
                                emphasisInt[i] = Integer.parseInt(emphasisValue);
                            } catch (NumberFormatException e) {
                                emphasisInt[i] = 0;
                            }
                        }
                    }
                    //Cut off the query
                    if (file.contains("?")) {
                        // The query is cut only after the emphasis values were read, so it never
                        // ends up in the file name.
                        file = file.substring(0, file.indexOf('?'));
                    }
                    String pre = "x" + emphasisInt[0] + "_" + "y" + emphasisInt[1] + "_";
                    // Continuing the example: "w2048_h1536_x40_y60_a.jpg".
                    file = size + "_" + pre + file;
                } else {
                    file = size + "_" + file;
                }
                // The quality marker goes first, e.g. "mb_w2048_h1536_x40_y60_a.jpg" for HQ and
                // "m_..." otherwise, which is the shape the earlier match treats as already
                // converted.
                if (isHQ) {
                    file = "mb_" + file;
                } else {
                    file = "m_" + file;
                }
                // A found salt is replaced by the resource salt at the index of the first resource
                // server contained in the URL; when none is contained the salt becomes empty, so a
                // non-empty salt can only come from the resource array.
                if (!"".equals(salt)) {
                    boolean success = false;
                    for (int i = 0; i < servers.length; i++) {
                        if (server.contains(servers[i])) {
                            salt = salts[i];
                            success = true;
                            break;
                        }
                    }
                    if (!success) {
                        salt = "";
                    }
                }
                if (!server.contains("tok_")) {
                    // The token is the MD5 of the final file name, "_" and the salt, added as its
                    // own path segment, giving ".../tok_<md5>/mb_w2048_h1536_x40_y60_a.jpg".
                    String tokenPre = "tok_" + md5(file + "_" + salt) + "/";
                    file = server.substring(0, server.lastIndexOf('/') + 1) + tokenPre + file;
                } else {
                    // A URL that already carries a token keeps its directory part, token included,
                    // and only swaps the file name, so the token is not recomputed.
                    file = server.substring(0, server.lastIndexOf('/') + 1) + file;
                }
                server = file;
            }
        }
        // Callers get either the rewritten URL or the resolved path.
        return server;
    }

    /**
     * Same joining as buildUrlForImageWithBaseUrl, but the result is only resolved, never resized
     * or tokenized.
     */
    public static String buildUrlForImageWithBaseUrlInOriginalSize(Context context, String server, String base) {
        String url = NetworkUtils.buildNetworkUri(base, server).toString();
        return buildUrlForImageInOriginalSize(context, url);
    }

    /**
     * Building the most basic image url, if only the basic media path is set,
     * otherwise returns a full url based on the in the app configured url
     * from the {@link android.content.ContentProvider}
     */
    public static String buildUrlForImageInOriginalSize(Context context, String server) {
        //BASE
        if (!server.startsWith("http")) {
            // Unlike buildUrlForImage there is no null-context guard and no base_url resource
            // fallback: with no matching config row a relative path comes back still relative.
            String[] args = {"base", "currSchemeAndHost"};
            Cursor baseCursor = context.getContentResolver().query(ConfigContract.UrlEntry.CONTENT_URI,
                    new String[]{"VALUE", "KEY"},
                    "KEY = ? OR KEY = ?",
                    args, null);
            if (baseCursor != null) {
                String base;
                // An empty cursor leaves server unchanged; the cursor is closed either way.
                if (baseCursor.getCount() > 0) {
                    baseCursor.moveToFirst();
                    do {
                        //The value of the last row is used as base
                        base = baseCursor.getString(baseCursor.getColumnIndex("VALUE"));
                        baseCursor.moveToNext();
                    } while (!baseCursor.isAfterLast());

                    //SERVER
                    if (!server.startsWith("http")) {
                        if (server.startsWith("/")) {
                            server = server.substring(1, server.length());
                        }
                        server = Uri.parse(base).buildUpon().appendEncodedPath(server).build().toString();
                    }
                }
                baseCursor.close();
            }
        }
        // Absolute inputs pass through untouched.
        return server;
    }

    /**
     * Depth-first in pre-order: each child is tested, then its subtree, so parents come before
     * their descendants in the result. start itself is never tested, its children list must be
     * non-null, and a tree without matches gives an empty list.
     */
    public static ArrayList<DataObjectRefactored> deepScanForType(DataObjectRefactored start, int type) {
        ArrayList<DataObjectRefactored> objects = new ArrayList<>();
        for (DataObjectRefactored o : start.getChildren()) {
            if (o.getType() == type) {
                objects.add(o);
            }
            if (o.getChildren() != null && o.getChildren().size() > 0) {
                objects.addAll(AppUtils.deepScanForType(o, type));
            }
        }
        return objects;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp a value in dp (density independent pixels) unit.
     * @return an int value to represent Pixels equivalent to dp
     * depending on device density
     */
    public static int dp2px(@NonNull Resources res, int dp) {
        // applyDimension scales by display density and the int cast truncates: at density 1.5, 3
        // dp is 4.5 px and becomes 4; at density 2, 10 dp becomes 20.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics());
        return px;
    }

    public static float px2dp(@NonNull Resources res, float px) {
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, res.getDisplayMetrics());
        return dp;
    }

    /**
     * The JSON text holds username, password and the SHA-512 hex of newHash + email + pass,
     * concatenated in that order, and is Base64-encoded from its UTF-8 bytes without line breaks.
     */
    @NonNull
    public static String createLoginHash(@NonNull String email, @NonNull String pass, @NonNull String newHash) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        //create base64 encoded byte array with all meta information for the hash
        byte[] data = Base64.encode(("{ \"username\":\"" + email + "\", \"password\":\"" + pass + "\", \"hash\":\"" + sha512(newHash + email + pass) + "\"}").getBytes("UTF-8"), Base64.NO_WRAP);
        String base64encoded = new String(data);
        //insert a random char after the fifth char, so the result is always different
        String exchangeChar = "abcdexyz";
        // Picks one of the 8 letters at random; the result is one character longer than the Base64
        // text and decodes only after the character at index 5 is removed.
        int index = (int) (Math.random() * exchangeChar.length());
        String retVal = base64encoded.substring(0, 5) + exchangeChar.charAt(index) + base64encoded.substring(5, base64encoded.length());
        return retVal;
    }

    /**
     * Divides by 1024 while the value is strictly above 1024, rounding at each step: 1536 gives "2
     * kB", 1024 stays "1024 byte", 1572864 gives "2 MB". Inputs must stay within about 1024 GB,
     * since a fourth division would index past "GB".
     */
    public static String formatByteToHumanReadable(long bytes) {
        long convertedBytes = bytes;
        int round = 0;
        String[] descriptor = {"byte", "kB", "MB", "GB"};

        while (convertedBytes > 1024) {
            convertedBytes = Math.round(convertedBytes * 1f / 1024f);
            round++;
        }

        return convertedBytes + " " + descriptor[round];
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap rather than a drawn copy, so changes to the
        // result show in the drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Other drawables are drawn at their intrinsic size; a drawable reporting no intrinsic
        // size (-1) makes createBitmap fail, since width and height must be positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw so the drawable fills the whole new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Convenience method to delete the file of the old stored {@link UserLoginRefactored}.
     */
    public static void clearOldUserLogin(@NonNull File internalStoragePath) {
        // The old login lives in a file named "sd" directly inside the given directory; the slash
        // check only avoids a doubled separator.
        File storeFile;
        if (internalStoragePath.getAbsolutePath().endsWith("/")) {
            storeFile = new File(internalStoragePath + "sd");
        } else {
            storeFile = new File(internalStoragePath + "/sd");
        }
        // A missing file is not an error; the call then does nothing.
        if (storeFile.exists()) {
            storeFile.delete();
        }
    }

    /**
     * Convenience method to read the old stored {@link UserLoginRefactored}, null if there is none.
     */
    @Nullable
    public static UserLoginRefactored getOldUserLogin(@NonNull File internalStoragePath) {
        // Uses the same "sd" path as clearOldUserLogin, so the two must stay in step.
        File storeFile;
        if (internalStoragePath.getAbsolutePath().endsWith("/")) {
            storeFile = new File(internalStoragePath + "sd");
        } else {
            storeFile = new File(internalStoragePath + "/sd");
        }

        // Stays null for a missing file, any read or class error, or a stored object of another
        // type.
        UserLoginRefactored returnObject = null;
        if (storeFile.exists()) {
            ObjectInputStream o = null;
            try {
                // If opening the stream fails, o stays null and null is returned.
                o = new CustomObjectInputStream(new FileInputStream(storeFile));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (o != null) {
                Object login = null;
                try {
                    login = o.readObject();
                } catch (ClassNotFoundException | IOException e) {
                    e.printStackTrace();
                }

                // The instanceof check also covers a null login left by a failed read.
                if (login instanceof UserLoginRefactored) {
                    returnObject = (UserLoginRefactored) login;
                }
                // The stream is closed on every path where it was opened, including after a failed
                // read.
                try {
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnObject;
    }

    /**
     * @return true if the automatic download did run today already
     */
    public static boolean autoDownloadDidAlreadyRun(@NonNull Context context) {
        // True only when the stored last-run key equals today's key.
        GregorianCalendar cal = new GregorianCalendar();
        // The key is year, zero-based month and day of month concatenated without padding or
        // separators; it must be built exactly as in initAutoDownload for the stored value to
        // match.
        String todayString = "" + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) + cal.get(Calendar.DAY_OF_MONTH);
        UserConfigurationManager.readPreferredEdition(context);
        if (UserConfigurationManager.autoDownloadLastRun(context).equals(todayString)) {
            return true;
        }
        return false;
    }

    /**
     * Downloads today's pdf of the preferred edition once a day, if the automatic download is
     * active
     */
    public static void initAutoDownload(@NonNull Context context, @NonNull Uri providerUri) {
        // Runs synchronously on the caller's thread and at most once per local day: after the
        // setting and date checks it fetches the issue list, picks today's issue, fetches its PDF
        // packages, picks one by region and access groups, downloads it unless already stored and
        // records it in PdfContract. A disabled setting returns before anything is logged or
        // stored.
        if (!UserConfigurationManager.getAutoDownloadActive(context)) {
            return;
        }
        //Track automatic download
        Answers.getInstance().logCustom(new CustomEvent("Autodownload Start"));

        // Local calendar date, in the same key format as autoDownloadDidAlreadyRun, taken before
        // any network access.
        Calendar cal = GregorianCalendar.getInstance();
        String todayString = "" + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) + cal.get(Calendar.DAY_OF_MONTH);
        // A null or empty edition means no region filter when choosing the PDF package below.
        String region = UserConfigurationManager.readPreferredEdition(context);
        //Check if we already ran today
        if (UserConfigurationManager.autoDownloadLastRun(context).equals(todayString)) {
            // Already ran today: nothing happens. Otherwise today's key is stored right away,
            // before the network checks and fetches, so a run that stops later, for example on
            // mobile data with Wi-Fi-only set or after a failed fetch, still counts as today's
            // run.
            return;
        } else {
            //Save today's run to preferences
            UserConfigurationManager.setAutodownloadLastRun(context, todayString);
        }
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            // Wi-Fi-only accepts Wi-Fi and Ethernet, and no active network also stops the run
            // then; without that setting a null network still proceeds to the fetch.
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            //Download only via WIFI, if activated
            if (UserConfigurationManager.getAutoDownloadWifiOnly(context) &&
                    (networkInfo == null || !(networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET))) {
                return;
            }

            UserConfigurationManager.getUserPermissions(context);
            //Load the issues to find the one of today
            String updateResult = null;
            try {
                // Network and server errors leave updateResult null, which skips everything below
                // without any notification.
                updateResult = NetworkUtils.loadJsonFromRemote(providerUri.toString(), context.getString(R.string.server_preferred_request_method), false);
            } catch (IOException | ServerErrorException e) {
                //Just don't care, no updates for us.
            }
            DataObjectRefactored today = null;

            if (updateResult != null) {
                ResponseObject responseObject = JSONParser.transformJsonToDataObject(updateResult);
                //get data
                if (responseObject != null &&
                        responseObject.getDataObject() != null) {
                    //DataObject - Editions List
                    DataObjectRefactored editionsObject = responseObject.getDataObject();
                    // Only the first edition's issues are searched, in list order.
                    ArrayList<DataObjectRefactored> editions = editionsObject.getChildren();
                    if (editions != null && editions.size() > 0) {
                        ArrayList<DataObjectRefactored> issues = null;
                        //DataObject - Issues List of first edition
                        if (editions.get(0) != null) {
                            issues = editions.get(0).getChildren();
                        }

                        if (issues != null) {
                            todayLabel:
                            for (DataObjectRefactored o : issues) {
                                //Take the first issue published today
                                if (o.getMeta() != null) {
                                    String date = o.getMeta().getPublication_timestamp();
                                    // Compares the date part of the publication timestamp with
                                    // today's local date; the first issue that matches is used.
                                    if (AppUtils.isDateStringEqualsToToday(date)) {
                                        today = o;
                                        break todayLabel;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The issue's meta URL points at the list of PDF packages; without it nothing is
            // downloaded.
            if (today != null && today.getMeta() != null && today.getMeta().getUrl() != null) {
                String pdfUrl = today.getMeta().getUrl();
                Uri pdfUri = Uri.parse(pdfUrl);

                String pdfResult = null;
                try {
                    pdfResult = NetworkUtils.loadJsonFromRemote(pdfUri.toString(), context.getString(R.string.server_preferred_request_method), true);
                } catch (IOException | ServerErrorException e) {
                    //Just don't care, no updates for us.
                }
                // The chosen package, or null when none fits.
                DataObjectRefactored pdfPackage = null;

                if (pdfResult != null) {
                    ResponseObject responseObject = JSONParser.transformJsonToDataObject(pdfResult);
                    //get data
                    if (responseObject != null &&
                            responseObject.getDataObject() != null) {
                        DataObjectRefactored pdfPackages = responseObject.getDataObject();
                        if (pdfPackages != null &&
                                pdfPackages.getChildren() != null &&
                                pdfPackages.getChildren().size() > 0) {
                            for (DataObjectRefactored pdf : pdfPackages.getChildren()) {
                                // With a region, the first package whose region ids contain it is
                                // taken; packages without region ids are passed over.
                                if (region != null && !"".equals(region)) {
                                    if (pdf.getMeta() != null && pdf.getMeta().getRegion_ids() != null &&
                                            pdf.getMeta().getRegion_ids().size() > 0 &&
                                            pdf.getMeta().getRegion_ids().contains(region)) {
                                        pdfPackage = pdf;
                                        break;
                                    }
                                } else {
                                    // Without a region there is no break, so the last package in
                                    // the list is the one kept.
                                    pdfPackage = pdf;

                                }
                            }
                        }
                    }
                }
                boolean access = false;
                // Access needs a package with meta, so no package means no download.
                if (pdfPackage != null && pdfPackage.getMeta() != null) {
                    if (pdfPackage.getMeta().getAccess_Groups() != null &&
                            pdfPackage.getMeta().getAccess_Groups().size() > 0) {
                        // Any single shared group grants access, e.g. user groups {a, b} and
                        // package groups {b} match on b.
                        Set<String> perm = UserConfigurationManager.getAllUserAccessGroups(context);
                        for (String p : perm) {
                            if (pdfPackage.getMeta().getAccess_Groups().contains(p)) {
                                access = true;
                                break;
                            }
                        }
                    } else {
                        //pdf is not restricted
                        access = true;
                    }
                }
                // pdfPackage and its meta are non-null here, because access only becomes true
                // after both were checked; the file URL comes from the package, not from the
                // issue.
                if (access) {
                    Uri pdfFileUri = Uri.parse(pdfPackage.getMeta().getUrl());
                    //Check if it was already downloaded
                    boolean publicationExistsInContentProvider = false;
                    // A row with the same pdf_url means this PDF is already stored, which prevents
                    // a second download of the same file.
                    Cursor c = context.getContentResolver().query(PdfContract.PdfEntry.CONTENT_URI, new String[]{"_id"}, "pdf_url = ?",
                            new String[]{pdfFileUri.toString()}, null);
                    if (c != null) {
                        if (c.getCount() > 0) {
                            publicationExistsInContentProvider = true;
                        }
                        c.close();
                    }
                    if (!publicationExistsInContentProvider) {
                        String filePath = null;
                        try {
                            // The target is the SHA-1 name of the URL's last path segment inside
                            // the app's files directory, so the same PDF name always maps to the
                            // same file.
                            filePath = AppUtils.getRandomTempFile(pdfFileUri.getLastPathSegment(), context.getFilesDir().getAbsolutePath());
                        } catch (NoSuchAlgorithmException e) {
                        }
                        if (filePath != null) {
                            File outputFile = new File(filePath);
                            boolean deleteSuccess;

                            NotificationManager notificationManager =
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
                            // Channels exist only from API 26 on; the channel is registered before
                            // the first notify so the notification has a channel to post to.
                            if (Build.VERSION.SDK_INT >= 26) {
                                CharSequence name = context.getString(R.string.pdf_autodownload_notification_channel_title);
                                String description = context.getString(R.string.pdf_autodownload_notification_channel_description);
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                                channel.setDescription(description);
                                // Register the channel with the system. You can't change the importance
                                // or other notification behaviors after this.
                                if (notificationManager != null) {
                                    notificationManager.createNotificationChannel(channel);
                                }
                            }

                            // The start notification is shown before the download begins and later
                            // replaced under the same id.
                            builder.setSmallIcon(R.drawable.stat_download_arrow_active);
                            builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
                            builder.setContentTitle(context.getString(R.string.pdf_autodownload_notification_title));
                            builder.setTicker(context.getString(R.string.pdf_autodownload_notification_ticker_text));
                            Notification notification = builder.build();
                            if (notificationManager != null) {
                                notificationManager.notify(NOTIFICATION_ID, notification);
                            }
                            // success turns true only when writeFromRemoteToFile returns without
                            // throwing; both exception types delete any partial file and leave it
                            // false.
                            boolean success = false;
                            try {
                                //File download
                                NetworkUtils.writeFromRemoteToFile(pdfFileUri.toString(), outputFile, null);
                                success = true;
                            } catch (IOException e) {
                                if (outputFile.exists()) {
                                    deleteSuccess = outputFile.delete();
                                    if (!deleteSuccess) {
                                        Log.w(TAG, "Could not delete file: " + outputFile.getAbsolutePath());
                                    }
                                }
                            } catch (ServerErrorException e) {
                                if (outputFile.exists()) {
                                    deleteSuccess = outputFile.delete();
                                    if (!deleteSuccess) {
                                        Log.w(TAG, "Could not delete file: " + outputFile.getAbsolutePath());
                                    }
                                }
                            }
                            //Everything done, so show the result
                            if (success) {
                                //Notification update
                                NotificationCompat.Builder builderUpdate =
                                        new NotificationCompat.Builder(context, CHANNEL_ID);
                                builderUpdate.setSmallIcon(R.drawable.stat_sys_download_done_static);
                                builderUpdate.setPriority(NotificationManager.IMPORTANCE_HIGH);
                                builderUpdate.setContentTitle(context.getString(R.string.pdf_autodownload_notification_success));
                                if (notificationManager != null) {
                                    // Cancel and then notify with the same id replaces the start
                                    // notification with the result.
                                    notificationManager.cancel(NOTIFICATION_ID);
                                    notificationManager.notify(NOTIFICATION_ID, builderUpdate.build());
                                }

                                //Write to content provider
                                ContentValues values = new ContentValues();
                                // region may be null or empty here when no edition is preferred.
                                values.put("pdf_region", region);
                                values.put("file_path", outputFile.getAbsolutePath());
                                values.put("pdf_url", pdfFileUri.toString());
                                values.put("pdf_date", pdfPackage.getMeta().getPublication_timestamp());
                                //Find match for overline
                                DataObjectContentRefactored contentOverline = findContentObjectByType(pdfPackage,
                                        5);
                                //Find match for headline
                                DataObjectContentRefactored contentHeadline = findContentObjectByType(pdfPackage,
                                        6);
                                //Find thumbnail
                                DataObjectContentRefactored contentThumbnail = findContentObjectByType(pdfPackage,
                                        11);
                                // The overline column is written only when an object of that type
                                // is found, while the headline column always gets a value, empty
                                // when missing; text is preferred over HTML, then "" if both are
                                // null.
                                if (contentOverline != null) {
                                    String overline = contentOverline.getText();
                                    overline = overline != null ? overline : contentOverline.getHtml();
                                    overline = overline != null ? overline : "";
                                    values.put("pdf_overline", overline);
                                }
                                if (contentHeadline != null) {
                                    String headline = contentHeadline.getText();
                                    headline = headline != null ? headline : contentHeadline.getHtml();
                                    headline = headline != null ? headline : "";
                                    values.put("pdf_headline", headline);
                                } else {
                                    values.put("pdf_headline", "");
                                }
                                // The thumbnail URL is stored as it comes from the content,
                                // without resolving or sizing.
                                if (contentThumbnail != null) {
                                    values.put("pdf_thumbnail", contentThumbnail.getUrl());
                                }
                                // This row is what the pdf_url query above finds, which stops a
                                // later run from downloading the same file again.
                                context.getContentResolver().insert(PdfContract.PdfEntry.CONTENT_URI, values);
                            } else {
                                //Error notification
                                NotificationCompat.Builder builderError =
                                        new NotificationCompat.Builder(context, CHANNEL_ID);
                                builderError.setSmallIcon(R.drawable.stat_sys_download_done_static);
                                builderError.setPriority(NotificationManager.IMPORTANCE_HIGH);
                                builderError.setContentTitle(context.getString(R.string.pdf_autodownload_notification_error));
                                if (notificationManager != null) {
                                    // On failure only the notification changes; no provider row is
                                    // written.
                                    notificationManager.cancel(NOTIFICATION_ID);
                                    notificationManager.notify(NOTIFICATION_ID, builderError.build());
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * This method recursively searches
     *
     * @param contentObject The Root Object to start the search with
     * @param type          the type to look for
     * @return the first match or null
     */
    @Nullable
    public static DataObjectContentRefactored findContentObjectByType(@NonNull
                                                                             DataObjectRefactored contentObject, int type) {
        // Pre-order depth-first search that tests the root first and returns the content of the
        // first object of that type. Every visited object's children list must be non-null, and a
        // match whose content is null counts as no match, so the parent moves on to the next
        // sibling.
        if (contentObject.getType() == type) {
            return contentObject.getContent();
        } else {
            DataObjectContentRefactored resultContentObject = null;
            for (DataObjectRefactored object : contentObject.getChildren()) {
                resultContentObject = findContentObjectByType(object, type);
                if (resultContentObject != null) {
                    break;
                }
            }
            return resultContentObject;
        }
    }

    /**
     * Method to return a DataObjectRefactored by searching in the listTypes array {@link Constants#listTypes}
     *
     * @param dataObject the root object to start the search from
     * @param type       the index of the type you are looking for, defined in {@link Constants#listTypes}
     * @return the first DataObject found or null
     */
    public static DataObjectRefactored getDataObjectByType(DataObjectRefactored dataObject, int type) {
        // type indexes Constants.listTypes; values at or past its length throw
        // IllegalArgumentException, and negative values fail on the array access below.
        if (type >= Constants.listTypes.length) {
            throw new IllegalArgumentException("type >= listTypes.size, use " +
                    "findDataObjectByType(DataObject, type) instead?!");
        } else {
            DataObjectRefactored cDataObject = null;
            //Check this objects type for correct return
            if (dataObject != null) {
                DataObjectMetaRefactored meta = dataObject.getMeta();
                if (meta != null) {
                    // The key is the layout, extended by "_" and the meta type when that is
                    // non-empty, e.g. layout "list" and type "big" give "list_big", which is
                    // compared with listTypes[type].
                    String metaType = meta.getLayout();
                    String subType = meta.getType();
                    if (subType != null && !"".equals(subType)) {
                        metaType = metaType + "_" + subType;
                    }
                    if (metaType != null && metaType.equals(Constants.listTypes[type])) {
                        cDataObject = dataObject;
                    }
                }
                //Otherwise search the children
                if (cDataObject == null) {
                    // Children are searched only when this object did not match; a null dataObject
                    // returns null, but a non-null one must have a non-null children list.
                    for (DataObjectRefactored o : dataObject.getChildren()) {
                        cDataObject = getDataObjectByType(o, type);
                        if (cDataObject != null) {
                            break;
                        }
                    }
                }
            }
            return cDataObject;
        }
    }


    /**
     * Shows, if a given string in the server format 'yyyy-mm-ddTHH:MM...' is equals to the
     * day today, on which the test was executed.
     */
    public static boolean isDateStringEqualsToToday(@NonNull String dateString) {
        // Uses the device's local calendar fields, not any zone written in the string; the date
        // part is compared as plain text.
        Calendar cal = GregorianCalendar.getInstance();
        if (dateString.contains("T")) {
            String[] dateSplit = dateString.split("T");
            // A string that does not split into exactly two parts on "T" returns false, as does
            // one without "T".
            if (dateSplit.length == 2) {
                // Calendar months count from 0, hence the +1.
                String preDate = "" + (cal.get(Calendar.MONTH) + 1);
                String preDateyear = "" + cal.get(Calendar.YEAR);
                String preDateday = "" + cal.get(Calendar.DAY_OF_MONTH);
                // Month and day are padded to two digits so the key reads yyyy-MM-dd, e.g. month 3
                // and day 7 become "03" and "07".
                preDate = preDate.length() >= 2 ? preDate : "0" + preDate;
                preDateday = preDateday.length() >= 2 ? preDateday : "0" + preDateday;
                String checkDate = preDateyear + "-" + preDate + "-" + preDateday;
                return dateSplit[0].equals(checkDate);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @NonNull
    public static String sha512(@NonNull String plainText) throws NoSuchAlgorithmException {
        // The result is 128 lowercase hex characters; getBytes uses the default charset, which is
        // UTF-8 on Android.
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        byte[] hash = digest.digest(plainText.getBytes());
        return convertToHex(hash);
    }

    @NonNull
    private static String convertToHex(@NonNull byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // High nibble first: the unsigned shift plus mask gives 0..15 even for negative bytes.
            int halfByte = (aData >>> 4) & 0x0F;
            // The counter makes the do-while run exactly twice, first for the high and then for
            // the low nibble; e.g. byte 0x3F gives "3f".
            int twoHalfs = 0;
            do {
                // Values 0..9 map to '0'..'9' and 10..15 to 'a'..'f', so output is lowercase,
                // unlike convertToReadableString.
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (twoHalfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Tablet here means a physical diagonal of at least 6.5 inches, computed from pixel counts
     * divided by the exact x and y dpi.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = false;
        if (context != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (m == null) {
                return false;
            }
            m.getDefaultDisplay().getMetrics(metrics);
            float ydpi = metrics.heightPixels / metrics.ydpi;
            float xdpi = metrics.widthPixels / metrics.xdpi;
            // Example: 1200 x 1920 px at 240 dpi is 5 by 8 inches, a 9.43-inch diagonal, so true;
            // 1080 x 1920 at 420 dpi is about 2.57 by 4.57, about 5.24 inches, so false.
            double diagonal = Math.sqrt(ydpi * ydpi + xdpi * xdpi);
            xlarge = diagonal >= 6.5;
        }
        return xlarge;
    }

    /**
     * Returns 32 lowercase hex characters, or an empty string if MD5 is unavailable.
     */
    @NonNull
    public static String md5(@NonNull final String s) {
        final String MD5 = "MD5";
        String output = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // toHexString drops leading zeros, so single digits are padded, e.g. byte 0x0A
                // gives "a" and then "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }

    @NonNull
    public static String formatTimestampToHumanReadable(@NonNull String timestamp) {
        // Turns the date part "YYYY-MM-DD" into "DD.MM.YYYY", dropping anything after "T"; a date
        // part without two dashes throws ArrayIndexOutOfBoundsException.
        timestamp = timestamp.split("T")[0];
        timestamp = timestamp.split("-")[2] + "." + timestamp.split("-")[1] + "." + timestamp.split("-")[0];
        return timestamp;
    }

    /**
     * test if file exists and delete, including extra check if the deletion was successful
     */
    public static boolean deleteFile(@NonNull String path) {
        // Returns true when nothing exists at the path or it was deleted, and false only when the
        // deletion failed.
        File f = new File(path);
        boolean success = false;
        if (f.exists()) {
            success = f.delete();
            if (!success) {
                Log.w(TAG, "Could not delete: " + f.getAbsolutePath());
            }
        } else {
            return true;
        }
        return success;
    }


    /**
     * This method creates an empty file, named by the SHA-1 hash of the file name, in the given
     * directory and as well creates the directory if needed
     *
     * @param fileName  of the file that we want
     * @param cacheFile The cache directory for this sepcific file
     * @return the absolute path of the new file
     * @throws NoSuchAlgorithmException if SHA-1 algorithm is not working
     */
    @NonNull
    public static String getRandomTempFile(@NonNull String fileName, @NonNull String cacheFile) throws NoSuchAlgorithmException {
        // The name is the uppercase SHA-1 hex of fileName, 40 characters, inside cacheFile. The
        // directory is made with mkdir, so its parent must already exist, otherwise
        // IllegalArgumentException is thrown.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        File cacheDirDeStahp = new File(cacheFile);
        if (!cacheDirDeStahp.exists()) {
            boolean success = cacheDirDeStahp.mkdir();
            if (!success) {
                throw new IllegalArgumentException("Could not create Cache dir!");
            }
        }
        String temp = "";
        File randomTempFile;
        boolean success;
        // The loop body runs once on every path: after a successful create the file exists, and a
        // failed create leaves success false, so the condition is false either way. The path
        // therefore depends only on fileName and cacheFile, and an existing file of that name is
        // returned as it is.
        do {
            // temp is still empty on the only pass, so the hash covers fileName alone.
            if (!temp.equals("")) {
                md.update(("" + fileName + temp).getBytes());
            } else {
                md.update((fileName).getBytes());
            }
            // digest() also resets md.
            temp = convertToReadableString(md.digest());

            randomTempFile = new File(cacheFile + "/" + temp);
            success = false;
            try {
                // A failed create, including an IOException, still returns the path, with no file
                // behind it.
                success = randomTempFile.createNewFile();
            } catch (IOException e) {
                //Ignore
            }
        } while (!randomTempFile.exists() && success);
        return randomTempFile.getAbsolutePath();
    }

    /**
     * Like {@link #getRandomTempFile(String, String)}, but only builds the name of the
     * temporary file without creating the file
     */
    @NonNull
    public static String getRandomTempFileWithoutCreating(@NonNull String fileName, @NonNull String cacheFile) throws NoSuchAlgorithmException {
        // Builds the same path getRandomTempFile returns for the same arguments, since both hash
        // fileName alone; the directory is still created if missing.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        File cacheDirDeStahp = new File(cacheFile);
        if (!cacheDirDeStahp.exists()) {
            boolean success = cacheDirDeStahp.mkdir();
            if (!success) {
                throw new IllegalArgumentException("Could not create Cache dir!");
            }
        }
        // temp is always empty here, so only the fileName branch runs.
        String temp = "";
        if (!temp.equals("")) {
            md.update(("" + fileName + temp).getBytes());
        } else {
            md.update((fileName).getBytes());
        }
        temp = convertToReadableString(md.digest());
        return new File(cacheFile + "/" + temp).getAbsolutePath();
    }

    /**
     * Uppercase hex, two characters per byte, or null for a null or empty array.
     */
    private static String convertToReadableString(byte[] raw) {
        String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

        String hs = null;
        if (raw != null && raw.length > 0) {
            byte b;

            StringBuffer buffer = new StringBuffer(raw.length * 2);

            for (int i = 0; i < raw.length; i++) {
                // Keeps the high nibble; stored in a byte, it turns negative when the top bit is
                // set.
                b = (byte) (raw[i] & 0xF0);
                // The shift works on the sign-extended int, so for 0xA7 it gives 0xFA as a byte.
                b = (byte) (b >>> 4);
                // Masking clears the sign bits again, leaving 10, so 0xA7 writes "A" and then "7".
                b = (byte) (b & 0xF);

                buffer.append(hex[b]);

                b = (byte) (raw[i] & 0xF);
                buffer.append(hex[b]);
            }

            hs = new String(buffer);
        }
        return hs;
    }

    /**
     * Converts a JSONArray recursively into Java collections in the same order: objects become
     * HashMaps, arrays ArrayLists, other values stay as they are, and unreadable entries are
     * skipped. A JSON null arrives as JSONObject.NULL, not Java null, so it is added as that
     * object.
     */
    @NonNull
    public static ArrayList<Object> getArrayListFromJSONArray(JSONArray jsonArray) {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object object = null;
            try {
                object = jsonArray.get(i);
                //Skip null values
                if (object == null) {
                    continue;
                }
            } catch (JSONException e) {
                continue;
            }
            //Nested readout, since a JSONOject could hold another jsonObject or another JsonArray
            if (object instanceof JSONObject) {
                // Nested values are converted the same way, so the result holds no org.json types
                // except JSONObject.NULL.
                list.add(getHashMapFromJSONObject((JSONObject) object));
            } else if (object instanceof JSONArray) {
                list.add(getArrayListFromJSONArray((JSONArray) object));
            } else {
                list.add(object);
            }
        }

        return list;
    }

    /**
     * Same conversion for objects, keyed by the JSON names; an empty object gives an empty map.
     */
    @NonNull
    public static HashMap<Object, Object> getHashMapFromJSONObject(JSONObject jsonObject) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        for (int i = 0; i < jsonObject.length(); i++) {
            Iterator<String> keys = jsonObject.keys();
            Object object = null;
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    object = jsonObject.get(key);
                    if (object == null) {
                        continue;
                    }
                } catch (JSONException e) {
                    continue;
                }
                // Nested objects and arrays recurse through the two converters, so deep structures
                // become nested maps and lists.
                if (object instanceof JSONObject) {
                    map.put(key, getHashMapFromJSONObject((JSONObject) object));
                } else if (object instanceof JSONArray) {
                    map.put(key, getArrayListFromJSONArray((JSONArray) object));
                } else {
                    map.put(key, object);
                }
            }
        }

        return map;
    }

    /**
     * Tints the navigation icon at once, the back button and action icons of each toolbar child,
     * and the overflow icon through a layout listener on the activity's window.
     */
    public static void colorizeToolbar(Toolbar toolbar, int toolbarIconsColor, BaseActivity activity, ActionBar actionBar) {
        // MULTIPLY multiplies the icon's colors by the given color, so white parts take that color
        // and dark parts stay dark; the navigation icon uses SRC_ATOP instead, which paints every
        // opaque pixel in the color.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.MULTIPLY);

        Drawable drawable = toolbar.getNavigationIcon();
        if (drawable != null) {
            drawable.setColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(drawable);
        }

        // setOverflowButtonColor is called inside this loop, so one layout listener is added per
        // toolbar child; each removes itself once it has found the overflow view.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);

            //Step 1 : Changing the color of back button (or open drawer button).
            if (v instanceof ImageButton) {
                //Action Bar back button
                ((ImageButton) v).getDrawable().setColorFilter(colorFilter);
            }

            if (v instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                    //Step 2: Changing the color of any ActionMenuViews - icons that
                    //are not back button, nor text, nor overflow menu icon.
                    final View innerView = ((ActionMenuView) v).getChildAt(j);
                    if (innerView instanceof ActionMenuItemView) {
                        int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
                        for (int k = 0; k < drawablesCount; k++) {
                            if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                // The index is copied into a final variable for the runnable,
                                // which reads the compound drawables again when it runs and tints
                                // whatever sits at that index then.
                                final int finalK = k;
                                //Set the color filter later, by adding it to the message queue of the view
                                innerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ActionMenuItemView) innerView).getCompoundDrawables()[finalK].setColorFilter(colorFilter);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            //Step 3: Changing the color of the Overflow Menu icon.
            setOverflowButtonColor(activity, colorFilter);
        }
    }

    /**
     * Expired only when a stored string containing "remaining_subscription_days" carries a value
     * of 0 or less after "="; no such entry, or a stored value that is not a list, gives false.
     */
    public static boolean limitedUserSubscriptionExpired(Activity a) {

        //Check for remaining subscription days
        Serializable limitedPermissions = UserConfigurationManager.getPropertySerializable(a, "user_selected_permissions");
        boolean limitedUserSubscriptionExpired = false;
        if (limitedPermissions instanceof ArrayList) {
            for (Object o1 : (ArrayList) limitedPermissions) {
                if (o1 instanceof String &&
                        ((String) o1).contains("remaining_subscription_days")) {
                    String m = (String) o1;
                    String[] s = m.split("=");
                    // Example: "remaining_subscription_days=0" counts as expired, "=3" does not; a
                    // missing or non-numeric value after "=" throws.
                    limitedUserSubscriptionExpired = Integer.parseInt(s[1]) <= 0;
                    break;
                }
            }
        }
        return limitedUserSubscriptionExpired;
    }


    /**
     * This method is used to set the color of the overflow toolbar menu icon
     *
     * @param activity    The base activity for the toolbar.
     * @param colorFilter The color {@link PorterDuffColorFilter} this filter is used to set the
     *                    drawable icons color.
     */
    private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        // The overflow button is found by its content description matching this appcompat string.
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        // The lookup runs on each global layout of the window until a layout pass contains the
        // button.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<View>();
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // No match yet: the listener stays registered and tries again on the next layout.
                if (outViews.isEmpty()) {
                    return;
                }
                // Only the first match is tinted, and it is cast to AppCompatImageView, so a view
                // of another type with that description would throw.
                AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                overflow.setColorFilter(colorFilter);
                // Removing itself after success stops the search from running on every later
                // layout.
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {

        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void cancelAlarmIfExists(@NonNull Context context, int flags, @NonNull Intent intent) {
    }

    /**
     * Deletes one stored issue: first the image rows referenced by its stored JSON, then its
     * content rows and its offline cache rows. Any null argument makes the whole call a no-op.
     */
    public static void deleteIssueContentAndImages(@Nullable Context mContext, @Nullable ContentResolver cr, @Nullable String offlineUrl, @Nullable String baseUrl) {
        if (mContext != null && cr != null && offlineUrl != null && baseUrl != null) {
            //Retrieve all images from the deleted issue, that are possibly not needed anymore
            Cursor issueCursor = cr.query(ContentContract.ContentData.CONTENT_URI, new String[]{ContentContract.ContentData.JSON_CONTENT}, ContentContract.ContentData.REQUEST_URL + " = ?", new String[]{offlineUrl}, null);
            if (issueCursor != null) {
                // Only the first row with non-null JSON is parsed; the break after it ends the
                // loop.
                if (issueCursor.moveToFirst()) {
                    do {
                        String jsonContent = issueCursor.getString(issueCursor.getColumnIndex(ContentContract.ContentData.JSON_CONTENT));
                        if (jsonContent != null) {
                            ResponseObject mDataObject = JSONParser.transformJsonToDataObject(jsonContent);
                            if (mDataObject != null) {
                                DataObjectRefactored object = mDataObject.getDataObject();
                                if (object != null) {
                                    //Look for all images in the fetched content
                                    ArrayList<DataObjectRefactored> images = AppUtils.deepScanForType(object, 11);
                                    // Nothing is deleted from the image table when the scan found
                                    // no objects.
                                    if (!images.isEmpty()) {
                                        ArrayList<String> args = new ArrayList<>();
                                        StringBuilder whereBuilder = new StringBuilder();
                                        boolean isFirstOne = true;
                                        for (DataObjectRefactored img : images) {
                                            if (img.getContent() != null) {
                                                String url = img.getContent().getUrl();
                                                if (url != null && !"".equals(url)) {
                                                    if (!url.startsWith("http")) {
                                                        url = baseUrl + url;
                                                    }
                                                    // Each URL is rebuilt as a sized HQ URL at the
                                                    // device limit, so only image rows stored under
                                                    // exactly this form match the delete.
                                                    url = AppUtils.buildUrlForImageWithMaxTextureSize(mContext, url, true);
                                                    args.add(url);
                                                    // " OR " goes before every term but the first, so
                                                    // two images give two IMAGE_URL = ? terms joined by
                                                    // one OR, with the URLs as arguments in the same
                                                    // order.
                                                    if (!isFirstOne) {
                                                        whereBuilder.append(" OR ");
                                                    }
                                                    if (isFirstOne) {
                                                        isFirstOne = false;
                                                    }
                                                    whereBuilder.append(ImageContract.ImageEntry.IMAGE_URL);
                                                    whereBuilder.append(" = ?");
                                                }
                                            }
                                        }
                                        String[] argsArray = args.toArray(new String[0]);
                                        // One delete call removes all matched image rows at once.
                                        cr.delete(ImageContract.ImageEntry.CONTENT_URI, whereBuilder.toString(), argsArray);
                                    }
                                }
                            }
                            break;
                        }
                    } while (issueCursor.moveToNext());
                }
                issueCursor.close();

            }
            // Content and cache rows are removed even when no images were found or the JSON could
            // not be parsed; the affected counts are only logged.
            int affectedContent = cr.delete(ContentContract.ContentData.CONTENT_URI, ContentContract.ContentData.REQUEST_URL + " = ?", new String[]{offlineUrl});
            int affectedCache = cr.delete(ConfigContract.OfflineDocumentCache.CONTENT_URI, ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?", new String[]{offlineUrl});
            Log.d("IssueCleanup", "AFFECTED CONTENT ROWS: " + affectedContent);
            Log.d("IssueCleanup", "AFFECTED DOCUMENT ROWS: " + affectedCache);
        }
    }
}
