/*
 * Static helpers that pick random numbers, build analytics parameter maps, resolve screen
 * identifiers to string resources and read named item maps out of an XML resource. They share no
 * state, and each call works only on its arguments and the given Context.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import elnevo.interred.de.apppublishing.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppHelper {

    private static String LOG_TAG = "AppHelper";

    /**
     * Draws a value in [0, max) and folds it into max - min + 1 slots that start at min. For min 2
     * and max 5, nextInt gives 0 to 4, % 4 gives 0 to 3, so results run from 2 to 5, and a draw of
     * 4 maps to 2. max must be positive for nextInt.
     */
    public static int getRandom(int min, int max) {
        Random random = new Random();
        return random.nextInt(max) % (max - min + 1) + min;
    }

    /**
     * Fills all three keys with empty strings, so the map has the same key set as the
     * three-argument version.
     */
    public static HashMap<String, String> createAnalyticsMap() {
        return createAnalyticsMap("", "", "");
    }

    public static HashMap<String, String> createAnalyticsMap(String buttonLabel, String articleHeadline, String articleUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", buttonLabel);
        params.put("article_headline", articleHeadline);
        params.put("article_url", articleUrl);

        return params;
    }

    public static String getStringForScreen(Context ctx, String screenName) {
        String result;

        switch (screenName) {
            case "index_page":
                result = ctx.getString(R.string.index_page);
                break;
            case "detail_page":
                result = ctx.getString(R.string.detail_page);
                break;
            case "gallery":
                result = ctx.getString(R.string.gallery);
                break;
            case "webcontent":
                result = ctx.getString(R.string.webcontent);
                break;
            case "epaper_kiosk":
                result = ctx.getString(R.string.epaper_kiosk);
                break;
            case "epaper_detail":
                result = ctx.getString(R.string.epaper_detail);
                break;
            case "epaper_mydownloads":
                result = ctx.getString(R.string.epaper_mydownloads);
                break;
            case "epaper_view":
                result = ctx.getString(R.string.epaper_view);
                break;
            case "search_result":
                result = ctx.getString(R.string.search_result);
                break;

            // An unknown identifier returns a fixed German message instead of a resource string.
            default:
                result = "Es konnte kein passender Screen gefunden werden";


        }

        return result;
    }

    /**
     * Walks the XML events, and for each <map name="..."> element collects its <item
     * name="...">text</item> children into an inner map stored under the map's name. A repeated
     * map or item name replaces the earlier entry. Parse or I/O errors end the walk and return the
     * maps gathered so far.
     */
    public static HashMap<String, Object> getMapFromXML(int resourceId, Context ctx) {
        HashMap<String, Object> result = new HashMap<>();

        XmlResourceParser parser = ctx.getResources().getXml(resourceId);

        try {
            int eventType = parser.getEventType();
            Boolean parsingFinished = false;
            while(eventType != XmlPullParser.END_DOCUMENT){

                if(eventType == XmlPullParser.START_TAG){
                    String name = parser.getName();
                    if(name.equalsIgnoreCase("map")){
                        HashMap tmp = new HashMap();
                        String key = parser.getAttributeValue(null, "name");
                        eventType = parser.next();
                        parsingFinished = true;

                        // collect all items until the closing map tag
                        while(parsingFinished) {
                            if (parser.getName() != null && parser.getName().equalsIgnoreCase("item")) {
                                String itemKey = parser.getAttributeValue(null, "name");
                                // Steps onto the item's content. For an empty <item name="a"/> the
                                // next event is END_TAG, getText returns null and the item is
                                // skipped.
                                eventType = parser.next();
                                String itemContent = parser.getText();
                                if (itemKey != null && itemContent != null) {
                                    tmp.put(itemKey, itemContent);
                                }
                            } else {
                                eventType = parser.next();
                            }

                            // Collection ends at a closing map or maps tag, and the outer loop
                            // then advances past it.
                            if (eventType == XmlPullParser.END_TAG && (parser.getName().equalsIgnoreCase("map") || parser.getName().equalsIgnoreCase("maps"))) {
                                parsingFinished = false;
                            }
                        }
                        result.put(key, tmp);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        parser.close();


        return result;
    }
}
