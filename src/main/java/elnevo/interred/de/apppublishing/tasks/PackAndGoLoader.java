/*
 * Downloads a whole content tree for offline use and stores each fetched JSON page in the content
 * provider. loadInBackground resolves the base and navigation URLs from the config provider, then
 * fetches, stores and walks the navigation JSON with startTaskByNavigation. Each leaf URL is then
 * fetched by startTask, which recurses into the children of every page down to a fixed depth.
 * These calls share three fields: cancelled stops further fetches, fetchedData counts processed
 * pages for progress messages, and baseUrl is read once and cached.
 */
package elnevo.interred.de.apppublishing.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;
import elnevo.interred.de.apppublishing.utils.JSONParser;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract;

import java.io.IOException;

public class PackAndGoLoader extends AsyncTaskLoader<Object>
{
    /**
     * Reset at the start of each load and set by cancelLoad; checked before every fetch and before
     * each progress message.
     */
    private boolean cancelled = false;
    private Handler mProgressHandler;
    /**
     * Never reset between loads, so a second load keeps counting from the previous total.
     */
    private int fetchedData = 0;
    /**
     * Filled on the first startTask call and then reused for the life of this loader.
     */
    private String baseUrl = null;


    public PackAndGoLoader(@NonNull Context context, @Nullable Handler mHandler) {
        super(context);
        this.mProgressHandler = mHandler;
    }

    @Nullable
    @Override
    public Object loadInBackground()
    {
        Context context = getContext();
        // Clearing the flag lets a loader that was cancelled run a fresh load.
        cancelled = false;

        // get base url
        String baseUrlString = null;
        String[] baseUrlSelectionArgs = {"base"};
        String[] baseUrlProjection = {
                "VALUE"
        };
        Cursor cursor = context.getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                baseUrlProjection,
                "KEY" + " = ?",
                baseUrlSelectionArgs,
                null);

        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                baseUrlString = cursor.getString(cursor.getColumnIndex("VALUE"));
            }

            cursor.close();
        }

        // The string resource is used when the config provider has no "base" row or returns no
        // cursor.
        if (baseUrlString == null)
        {
            baseUrlString = context.getString(R.string.base_url);
        }

        // get navigation url
        String navigationUrlString = null;
        String[] navigationUrlSelectionArgs = {"navigation"};
        String[] navigationUrlProjection = {
                "VALUE"
        };
        Cursor navCursor = context.getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                navigationUrlProjection,
                "KEY" + " = ?",
                navigationUrlSelectionArgs,
                null
        );

        if (navCursor != null)
        {
            if (navCursor.getCount() > 0)
            {
                navCursor.moveToFirst();
                navigationUrlString = navCursor.getString(navCursor.getColumnIndex("VALUE"));
            }
            navCursor.close();
        }
        // navigationUrlString stays null when there is no "navigation" row, and is passed to
        // buildNetworkUri unchanged.
        Uri naviUri = NetworkUtils.buildNetworkUri(baseUrlString, navigationUrlString);

        // append output query parameter
        naviUri = naviUri.buildUpon()
                .appendQueryParameter(
                        context.getString(R.string.server_app_output_param_key),
                        context.getString(R.string.server_app_output_param_value)
                )
                .build();

        // load json from remote
        String navJson = null;
        try
        {
            navJson = NetworkUtils.loadJsonFromRemote(
                    naviUri.toString(),
                    context.getString(R.string.server_preferred_request_method),
                    false
            );
        }
        catch (IOException e)
        {

        }
        catch (ServerErrorException e)
        {

        }

        // A failed download leaves navJson null, so nothing is stored and no page is fetched; the
        // load still returns null.
        if (navJson != null)
        {
            ResponseObject responseObject = JSONParser.transformJsonToDataObject(navJson);

            if (responseObject != null)
            {
                ContentValues contentValues = new ContentValues();
                // The navigation page is cached under its full request URL including the output
                // parameter, the same key form startTask uses for its pages.
                contentValues.put(ContentContract.ContentData.REQUEST_URL, naviUri.toString());
                contentValues.put(ContentContract.ContentData.JSON_CONTENT, navJson);
                context.getContentResolver().insert(ContentContract.ContentData.CONTENT_URI, contentValues);

                startTaskByNavigation(responseObject.getDataObject());
            }
        }

        // Results go to the content provider and progress to the Handler, so the loader itself
        // delivers null.
        return null;
    }

    /**
     * Walks the navigation tree depth first: nodes with children are descended into but never
     * fetched, and each leaf with a URL starts a page fetch at depth 0. Example: a section with
     * two leaf entries triggers two startTask calls and none for the section itself.
     */
    private void startTaskByNavigation(@NonNull DataObjectRefactored dataObject)
    {
        for (DataObjectRefactored obj : dataObject.getChildren())
        {
            if (obj.getChildren() != null && obj.getChildren().size() > 0)
            {
                startTaskByNavigation(obj);
            }
            else
            {
                DataObjectMetaRefactored meta = obj.getMeta();
                if (meta != null && meta.getUrl() != null)
                {
                    Uri requestUri = Uri.parse(meta.getUrl());
                    if (requestUri != null)
                    {
                        String outputParameter = requestUri.getQueryParameter(getContext().getString(R.string.server_app_output_param_key));
                        // The output parameter is added only when it is missing or empty, so a URL
                        // that already carries it keeps its own value.
                        if (outputParameter == null || outputParameter.equals(""))
                        {
                            requestUri = requestUri.buildUpon().appendQueryParameter
                                    (getContext().getString(R.string.server_app_output_param_key),
                                            getContext().getString(R.string.server_app_output_param_value)).build();
                        }
                        startTask(requestUri, 0);
                    }
                }
            }
        }
    }

    private void publishProgress()
    {
        // The value sent is the running count of processed pages, not a percentage.
        if(!cancelled && mProgressHandler != null){
            Message msg = new Message();
            msg.what = Constants.MESSAGE_PROGRESS_UPDATE;
            Bundle b = new Bundle();
            b.putInt("progress", fetchedData);
            msg.setData(b);
            mProgressHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onStartLoading() {
        // Every start triggers a new load, even if one completed before.
        forceLoad();
        super.onStartLoading();
    }

    @Override
    public boolean cancelLoad() {
        // The flag is set before delegating so recursive fetches still running on the background
        // thread stop at their next check.
        cancelled = true;
        return super.cancelLoad();
    }

    /**
     * Fetches one page, stores it under its request URL and recurses into each child that has a
     * URL. depth counts hops from a navigation leaf, and only depths 0, 1 and 2 are fetched. So a
     * leaf page, its children and their children are loaded, while a call with depth 3 returns at
     * once without being counted.
     */
    private void startTask(@NonNull Uri requestUri, int depth)
    {
        if (!cancelled && depth < 3)
        {
            if (baseUrl == null)
            {
                // initialize base url
                String[] projectionBase = {
                        "VALUE"
                };
                String[] selectionArgsBase = {
                        "base"
                };
                Cursor cursor = getContext().getContentResolver().query(ConfigContract.UrlEntry.CONTENT_URI, projectionBase, "KEY = ?", selectionArgsBase, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        baseUrl =
                                cursor.getString(cursor.getColumnIndex("VALUE"));
                    }
                    cursor.close();
                }
                if (baseUrl == null)
                {
                    baseUrl = getContext().getString(R.string.base_url);
                }
            }

            // Relative URLs are resolved against the base URL. Any absolute URL whose text does
            // not start with the base URL is skipped, and because this return comes before the
            // counter, the skipped page is not counted.
            if (!requestUri.toString().startsWith("http"))
            {
                requestUri = NetworkUtils.buildNetworkUri(baseUrl, requestUri.toString());
            }
            else if (!requestUri.toString().startsWith(baseUrl))
            {
                return;
            }

            String payload = null;
            try
            {
                payload = NetworkUtils.loadJsonFromRemote(
                        requestUri.toString(),
                        getContext().getString(R.string.server_preferred_request_method),
                        false
                );
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ServerErrorException e)
            {
                e.printStackTrace();
            }

            // A failed download or unparsable payload stores nothing and follows no children, but
            // the page is still counted below.
            if (payload != null)
            {
                ResponseObject responseObject = JSONParser.transformJsonToDataObject(payload);
                if (responseObject != null)
                {
                    // store to database
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ContentContract.ContentData.JSON_CONTENT, payload);
                    contentValues.put(ContentContract.ContentData.REQUEST_URL, requestUri.toString());
                    getContext().getContentResolver().insert(ContentContract.ContentData.CONTENT_URI, contentValues);

                    if (responseObject.getDataObject() != null)
                    {
                        DataObjectRefactored rootObject = responseObject.getDataObject();
                        // Unlike startTaskByNavigation, every child with a URL is fetched, whether
                        // or not it has children of its own.
                        for (DataObjectRefactored obj : rootObject.getChildren())
                        {
                            if (obj.getMeta() != null && obj.getMeta().getUrl() != null)
                            {
                                Uri nextUri = Uri.parse(obj.getMeta().getUrl());
                                if (nextUri != null)
                                {
                                    String outputParameter = nextUri.getQueryParameter(getContext().getString(R.string.server_app_output_param_key));
                                    if (outputParameter == null || outputParameter.equals(""))
                                    {
                                        // append output query parameter
                                        nextUri = nextUri.buildUpon().appendQueryParameter
                                                (getContext().getString(R.string.server_app_output_param_key),
                                                        getContext().getString(R.string.server_app_output_param_value)).build();
                                    }
                                    // every child is fetched one level deeper than this page.
                                    startTask(nextUri, depth + 1);
                                }
                            }
                        }
                    }
                }
            }

            // The count rises only after all children returned, so progress arrives in post-order:
            // a page is reported after its whole subtree.
            fetchedData++;
            publishProgress();
        }
    }
}
