/*
 * Runs a background job that, at most once per calendar day, builds the kiosk URL from the config
 * content provider, loads the kiosk JSON, picks today's regular issue and hands a map of issue
 * fields to ContentService.fetchIssueFromRemote on the main thread. doInBackground calls
 * autoDownloadOfflineStructures, which first calls getOfflineStructureURL; onPostExecute receives
 * its map, or null when the day was already handled. The last-run date kept by
 * UserConfigurationManager is the shared state that gates repeat runs, and it is written before
 * any network work happens.
 */
package elnevo.interred.de.apppublishing.tasks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Build
import android.util.Log

import elnevo.interred.de.apppublishing.ContentService
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.JSONParser
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/** Task-Class to auto-download an issue via AsyncTask. **/
class AsyncIssueDownloadTask (
        val context: Context,
        val contentService: ContentService
): AsyncTask<Void, Void, HashMap<String,String>>() {

    /** Class-Methods */
    override fun doInBackground(vararg params: Void?): HashMap<String, String>? {
        Log.d("TOMABE","Started async issue download")
        // Returns null when a run already happened today, otherwise a filled map even if the kiosk
        // lookup failed.
        return autoDownloadOfflineStructures(context)
    }

    /** Called on post-execution of doInBackground */
    override fun onPostExecute(result: HashMap<String, String>?) {
        super.onPostExecute(result)
        // The result is passed on unchanged, so fetchIssueFromRemote must cope with null.
        contentService.fetchIssueFromRemote(result)
    }

    /** Builds the kiosk URL from the scheme/host and kiosk path stored in the config provider. */
    private fun getOfflineStructureURL(context: Context): String {
        val projection = arrayOf("KEY", "VALUE")
        val selectionClause = "KEY IN(?,?,?)"
        var values = ""
        var offlineStructureUrl = ""
        var iterator = 0
        val selectionArgs = arrayOf( "kiosk", "currSchemeAndHost", "base" )

        // Asks the config provider for the three keys at once; the row order is not fixed by the
        // query.
        val cursor = context.contentResolver.query(
                ConfigContract.UrlEntry.CONTENT_URI,
                projection,
                selectionClause,
                selectionArgs,
                null
        )

        // Exactly one row per key is required; any other count, or a null cursor, yields an empty
        // string.
        if( cursor != null && cursor.count == selectionArgs.size ){
            cursor.moveToFirst()
            do {

                var key: String? = cursor.getString(cursor.getColumnIndex("KEY"))
                var value: String? = cursor.getString(cursor.getColumnIndex("VALUE"))

                // an incomplete row ends the scan
                if( key == null || key == "" || value == null || value == "" )
                    break

                // "kiosk" is appended and "currSchemeAndHost" prepended, so with host S and kiosk
                // path K the result is "SK" in either row order; "base" only counts toward
                // iterator.
                when ( key ){
                    "kiosk" -> values += value!!
                    "currSchemeAndHost" -> values = value!! + values
                    "base" -> run {}
                }

                iterator++
                cursor.moveToNext()
            } while( !cursor.isAfterLast )

            // iterator reaches 3 only if no row hit the break above, so one incomplete row
            // discards the whole URL.
            if( values != "" && iterator == selectionArgs.size )
                offlineStructureUrl = values
        }

        // Closes the cursor on every path, including a row-count mismatch.
        cursor?.close()

        return offlineStructureUrl
    }

    /** Looks up today's regular issue in the ePaper kiosk, at most once a day, and returns its data. */
    private fun autoDownloadOfflineStructures(context: Context): HashMap<String,String>? {
        val offlineStructureURL = getOfflineStructureURL(context);

        var image = ""
        var offlineUrl = ""

        var metaUrl = ""

        Log.d("TOMABE", "Initializing Auto-Download for ePaper-App at '" + offlineStructureURL + "'")

        Answers.getInstance().logCustom(CustomEvent("Offline JPGs Autodownload Start"))

        val today = GregorianCalendar.getInstance();
        var wifiOnly = true;
        // Day key made by joining the numbers without padding; Calendar.MONTH is zero-based, so
        // January 5, 2024 gives "202405".
        var dateToday = "" + today.get(Calendar.YEAR) + today.get(Calendar.MONTH) + today.get(Calendar.DAY_OF_MONTH);

        UserConfigurationManager.readPreferredEdition(context);
        val lastRun = UserConfigurationManager.autoDownloadLastRun(context)

        if (!lastRun.equals(dateToday)) {
            // Stamped before the network checks, so a skipped or failed lookup still uses up
            // today's run.
            UserConfigurationManager.setAutodownloadLastRun(context, dateToday)

            val connManager: ConnectivityManager? = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // skipping the kiosk lookup still returns the issue data built below
            if ( connManager != null ) run download@{
                val activeNetwork = connManager.getActiveNetworkInfo()
                if (activeNetwork == null) return@download

                // On API 23 and up the capabilities of the active network decide; despite its
                // name, wifiOnly ends up meaning "currently on Wi-Fi".
                if( Build.VERSION.SDK_INT > 22 ){
                    wifiOnly = connManager.getNetworkCapabilities(connManager.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                } else{
                    wifiOnly = activeNetwork.type == ConnectivityManager.TYPE_WIFI
                }

                // With the Wi-Fi-only preference set, a non-Wi-Fi network stops the lookup unless
                // it is Ethernet.
                if (UserConfigurationManager.getAutoDownloadWifiOnly(context) && !wifiOnly) {
                    if (activeNetwork.type != ConnectivityManager.TYPE_ETHERNET) {
                        return@download
                    }
                }

                UserConfigurationManager.getUserPermissions(context);

                var result: String?

                try {
                    // An IOException or ServerErrorException leaves result null, so image,
                    // offlineUrl and metaUrl stay empty.
                    result = NetworkUtils.loadJsonFromRemote(
                            offlineStructureURL, context.getString(R.string.server_preferred_request_method), false
                    )
                } catch (e: IOException) {
                    result = null
                } catch (e: ServerErrorException) {
                    result = null
                }

                if (result != null) {
                    var obj = JSONParser.transformJsonToDataObject(result)

                    // The issue list sits one level down, in the children of the root's first
                    // child.
                    if (obj != null && obj.dataObject != null && obj.dataObject.children != null && obj.dataObject.children!!.size > 0) {
                        var childObjectRoot = obj.dataObject.children

                        var newsPaperIndex: ArrayList<DataObjectRefactored>? = null;

                        if( childObjectRoot!![0]  != null ){
                            newsPaperIndex = childObjectRoot!![0].children
                        }

                        if (newsPaperIndex != null) {
                            for (objectRefactored in newsPaperIndex) {
                                // Takes the first entry whose meta is published today and has type
                                // "regular"; later matches are ignored.
                                if( objectRefactored.meta != null &&  AppUtils.isDateStringEqualsToToday(objectRefactored.meta!!.publication_timestamp) && objectRefactored.meta!!.type != null && objectRefactored.meta!!.type == "regular") {
                                    offlineUrl = objectRefactored.meta!!.offline_url
                                    metaUrl = objectRefactored.meta!!.url
                                    // The content object of type 11 supplies the cover image path;
                                    // when none exists the image stays empty.
                                    val mediaItemContent = AppUtils.findContentObjectByType(objectRefactored, 11);
                                    image = mediaItemContent?.url ?: ""
                                    Log.d("TOMABE", "Fetched offline-url from epaper-kiosk data: '" + offlineUrl + "'")
                                    break;
                                }
                            }
                        }

                    }

                }
            }

            var baseUrl = ""

            try{
               var url =  URL(offlineStructureURL)
               baseUrl = url.protocol + "://" + url.host
            }catch (e: MalformedURLException){

            }


            // Anonymous HashMap subclass with title and subTitle preset; both are overwritten
            // further down.
            var retVal: HashMap<String, String> = object : HashMap<String, String>() {
                init {
                    put("title", "");
                    put("subTitle", "");
                }
            }

            val publication_date = Date()
            retVal.put("data", "720x1184")
            retVal.put("image_url",(baseUrl + image))
            // Region values come from user properties, each defaulting to an empty string.
            val regioTitle = UserConfigurationManager.getProperty(context, "regio_plain", "");
            retVal.put("title", regioTitle)
            val regioSubtitle = UserConfigurationManager.getProperty(context, "regio_object", "");
            retVal.put("subTitle", regioSubtitle)
            val regioNames = UserConfigurationManager.getProperty(context, "regio_key", "");
            retVal.put("region_names", regioNames)
            // When no issue matched, offline_url and url both equal just baseUrl.
            retVal.put("offline_url", (baseUrl + offlineUrl))
            retVal.put("url", (baseUrl + metaUrl))
            retVal.put("base_url", baseUrl)
            // Epoch milliseconds of the moment the task computed today, not of the issue's
            // publication.
            retVal.put("bundle_date", (today.timeInMillis.toString()))

            return retVal;
        }

        // Reached only when the stored last run already equals today's key.
        return null
    }
}
