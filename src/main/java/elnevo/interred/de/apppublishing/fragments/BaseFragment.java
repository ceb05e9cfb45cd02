/*
 * Shared base for fragments that show one DataObjectRefactored tree. It keeps that object and a
 * tablet flag across arguments and saved state, walks and sorts the tree's children, formats dates
 * and sizes, fetches JSON through a ViewModel and loads images. Image loading tries the in-memory
 * ImageLoader cache first, then a content-provider table that maps image URLs to local files, then
 * a remote download. Each ImageView is registered by its view id, so MyCallbackHandler can record
 * the new URL-to-path row when the loader's message arrives and redraw the view from the cache.
 * Subclasses react through empty hooks such as onBitmapDrawn and handleFetchedJson.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.RegionData;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.SortChildComparator;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract;
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelLoadJson;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TreeSet;

public abstract class BaseFragment extends Fragment {

    private boolean errorOccured = false;
    /**
     * The tree this fragment shows. It is set from the arguments, restored from saved state under
     * the key "data", or replaced through setData.
     */
    private DataObjectRefactored data;
    /**
     * German month names indexed by Calendar.MONTH, which counts from 0, so index 0 is January.
     */
    private String[] monthArray = new String[]{"Januar", "Februar", "M\u00e4rz", "April", "Mai",
            "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"};
    /**
     * Worked out once on first creation and then carried through saved state.
     */
    private boolean isTablet;

    /**
     * Image views waiting for images, keyed by view id. The loaders register views here and the
     * callback handler looks them up by the id it gets back, so two views with the same id
     * overwrite each other's entry.
     */
    private SparseArray<ImageView> imageViews = new SparseArray<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On re-creation the data and the tablet flag come back from the bundle written by
        // onSaveInstanceState. The instanceof check leaves data unchanged if the stored value is
        // missing or of another type.
        if(savedInstanceState != null){
            Serializable object = savedInstanceState.getSerializable("data");
            isTablet = savedInstanceState.getBoolean("is_tablet");
            if(object instanceof DataObjectRefactored) {
                DataObjectRefactored dataObject = (DataObjectRefactored) object;

                data = dataObject;
            }
        }else{
            // On first creation the flag is taken from the activity; without an activity it stays
            // false.
            if(getActivity() != null) {
                isTablet = AppUtils.isTablet(getActivity());
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {

        // Taking the data here makes getData usable as soon as arguments are set, before any view
        // exists. A bundle without a DataObjectRefactored under "data" keeps the current value.
        if(args != null){
            Serializable serializable = args.getSerializable("data");
            if(serializable != null && serializable instanceof DataObjectRefactored){
                this.data = (DataObjectRefactored) serializable;
            }

        }

        super.setArguments(args);
    }

    /**
     * Builds today's date as a two-digit day with a dot, the German month name and the year. For
     * example, day 5 of month index 2 starts "05. März".
     */
    protected String getDate(){

        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();

        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String dayS = ((day < 10 ? "0" : "") + day) + ".";
        String month = getMonth(calendar.get(Calendar.MONTH));
        String year = "" + calendar.get(Calendar.YEAR);

        return dayS + " " + month + " " + year;
    }

    /**
     * Guards the array index: any value of 12 or more yields an empty name.
     */
    private String getMonth(int month){
        return month < 12 ? monthArray[month] : "";
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Both keys must match the ones read back in onCreateView.
        outState.putSerializable("data", data);
        outState.putBoolean("is_tablet", isTablet);
        super.onSaveInstanceState(outState);
    }

    protected DataObjectRefactored getData(){
        return  data;
    }

    protected boolean isTablet(){
        return isTablet;
    }

    /**
     * Orders the children by the meta prio source, type and direction, but only when all three are
     * non-empty. Otherwise the original order is kept. A null dataO gives an empty list.
     */
    protected ArrayList<DataObjectRefactored> sortChildren(DataObjectRefactored dataO){

        ArrayList<DataObjectRefactored> childrenSorted = new ArrayList<>();

        if(dataO != null) {
            DataObjectMetaRefactored metaRefactored = dataO.getMeta();

            if(metaRefactored != null){
                String prioSource = metaRefactored.getPrio_source();
                String prioType = metaRefactored.getPrio_type();
                String prioDesc = metaRefactored.getPrio_desc();

                // Works on a copy, so the removeAll below does not change the object's own child
                // list.
                ArrayList<DataObjectRefactored> children = new ArrayList<>(dataO.getChildren());
                if(prioSource != null && !prioSource.equals("") &&
                        prioType != null && !prioType.equals("") &&
                        prioDesc != null && !prioDesc.equals("")) {
                    // The TreeSet orders the children by the comparator and keeps only one of any
                    // children it finds equal, so the set can hold fewer elements than the child
                    // list.
                    TreeSet<DataObjectRefactored> set = new TreeSet<>(new SortChildComparator(prioSource, prioType, prioDesc));
                    set.addAll(children);
                    childrenSorted.addAll(set);
                    // Leaves the children the set discarded as comparator duplicates; they are
                    // appended after the sorted ones in their original order. For example, A, B, C
                    // where B compares equal to A gives the sorted set plus a tail of B. removeAll
                    // matches by equals, so a discarded child that is also equals to a kept one is
                    // dropped entirely.
                    children.removeAll(childrenSorted);

                    if(children.size() > 0){
                        childrenSorted.addAll(children);
                    }
                }else{
                    childrenSorted = children;
                }
            }
            // An empty result, from missing meta or from no children, falls back to whatever
            // getChildren returns.
            if(childrenSorted.size() == 0){
                childrenSorted = dataO.getChildren();
            }
        }


        return childrenSorted;
    }

    /**
     * Searches only the direct children and returns the content of the first child whose type
     * equals clusterAskedFor. Returns null when the object is null, has no children or no child
     * matches.
     */
    @Nullable
    protected DataObjectContentRefactored findContentObjectInDataObject(DataObjectRefactored object, int clusterAskedFor){

        if(object != null) {
            ArrayList<DataObjectRefactored> children = object.getChildren();

            if(children != null && children.size() > 0) {
                for (DataObjectRefactored d : children) {
                    if (d.getType() == (clusterAskedFor)) {
                        return d.getContent();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search. The node itself matches when its meta type or layout equals
     * Constants.listTypes[type]; otherwise the children are searched in list order and the first
     * match anywhere below is returned. Returns null when nothing matches, and type must be a
     * valid index into Constants.listTypes.
     */
    protected DataObjectRefactored getDataObjectByType(DataObjectRefactored dataO, int type){

        DataObjectRefactored dataObj = null;

        if(dataO != null) {
            DataObjectMetaRefactored metaR = dataO.getMeta();
            if(metaR != null) {
                if((metaR.getType() != null && (metaR.getType().equals(Constants.listTypes[type]))) || metaR.getLayout().equals(Constants.listTypes[type])){
                    dataObj = dataO;
                }
            }
            if(dataObj == null){
                ArrayList<DataObjectRefactored> children = dataO.getChildren();

                for(DataObjectRefactored c: children){
                    DataObjectRefactored currentDataObject = getDataObjectByType(c, type);

                    if(currentDataObject != null){
                        dataObj = currentDataObject;
                        break;
                    }
                }
            }
        }
        return dataObj;
    }

    protected void setData(DataObjectRefactored dataO){
        data = dataO;
    }

    /**
     * While the value is above 1024 it is divided by 1024 and rounded at each step, and the number
     * of steps picks the unit. For example, 1536000 becomes 1500, which then rounds to 1, giving
     * "1 MB". Exactly 1024 stays "1024 Byte".
     */
    protected String getFormattedDataSize(long dataSize){

        int exp = 0;
        String[] formats = new String[]{"Byte", "kB", "MB", "GB"};

        while (dataSize > 1024L){

            if(dataSize > 1024L){
               dataSize = Math.round(dataSize*1.0f/1024.0f);
            }

            exp++;
        }

        return dataSize + " " + formats[exp];
    }

    /**
     * Loads the image in original size from the scheme and host of the region the user selected,
     * using an empty base URL when no RegionData is stored. A memory-cache hit is drawn at once,
     * while a stored local file or a remote download finishes later through MyCallbackHandler.
     * Unlike loadBitmap, a cache hit here does not call onBitmapDrawn.
     */
    protected void loadBitmapWithoutScale(String imagePath, final ImageView imageView){

        String baseUrl = "";
        //TODO handle this differently, it could be missing..
        Serializable object = UserConfigurationManager.getPropertySerializable(getContext(), "user_selected_region");
        if(object instanceof RegionData){
            baseUrl = ((RegionData)object).getCurrSchemeAndHost();
        }
        String imageUrl = AppUtils.buildUrlForImageWithBaseUrlInOriginalSize(getContext(), imagePath, baseUrl);

        if(getContext() != null) {

            if (imageViews == null) imageViews = new SparseArray<>();

            // Registered before loading, so the callback can find the view by its id.
            imageViews.put(imageView.getId(), imageView);

            Bitmap bitmap = ImageLoader.getCachedBitmap(imageUrl);

            if( bitmap == null) {
                String[] selectionClause = new String[]{ImageContract.ImageEntry.IMAGE_LOCAL_PATH};
                String selection = ImageContract.ImageEntry.IMAGE_URL + "= ?";
                // The argument is bound as the plain URL, the form in which rows are stored.
                String[] args = new String[]{ imageUrl};
                Context context = getContext();
                if(context != null) {
                    Cursor cursor = context.getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI,
                            selectionClause, selection, args, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // A matching row means a local copy is recorded for this URL, so it is
                        // read from that file. Otherwise the image is fetched from the server with
                        // the configured request method, and the app's files directory is passed
                        // to the loader.
                        if (cursor.getCount() > 0) {
                            String localPath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
                            ImageLoader.loadBitmapFromLocalPath(localPath, imagePath, imageView.getId(), new MyCallbackHandler(this));
                        } else {
                            ImageLoader.loadBitmapFromRemote(imageUrl, getResources().getString(R.string.server_preferred_request_method),
                                    getContext().getFilesDir().getAbsolutePath(), imageView.getId(), new MyCallbackHandler(this));
                        }
                        // Closed in both branches once the load has been started; the results
                        // arrive later through the handler.
                        cursor.close();
                    }

                }

            } else{

                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uses the same three-step lookup as loadBitmapWithoutScale, but builds the URL for the given
     * resolution and optional token. Nothing happens when the fragment has no context. A cache hit
     * reports its pixel size through onBitmapDrawn before drawing; asynchronous loads report it
     * later in loadBitmapFromLruCache.
     */
    protected void loadBitmap(String imagePath, final ImageView imageView, String resolution, boolean useToken){

        //TODO handle metadata when no imageurl - replace with placeholder?

        if(getContext() != null) {
            final String imageUrl = AppUtils.buildUrlForImage(getContext(), imagePath, resolution, useToken);

            if (imageViews == null) imageViews = new SparseArray<>();

            imageViews.put(imageView.getId(), imageView);

            Bitmap bitmap = ImageLoader.getCachedBitmap(imageUrl);

            if (bitmap == null) {
                String[] selectionClause = new String[]{ImageContract.ImageEntry.IMAGE_LOCAL_PATH};
                String selection = ImageContract.ImageEntry.IMAGE_URL + "= ?";
                String[] args = new String[]{imageUrl};
                Context context = getContext();
                if(context != null) {
                    Cursor cursor = context.getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI,
                            selectionClause, selection, args, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        if (cursor.getCount() > 0) {
                            String localPath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
                            ImageLoader.loadBitmapFromLocalPath(localPath, imageUrl, imageView.getId(), new MyCallbackHandler(this));
                        } else {
                            ImageLoader.loadBitmapFromRemote(imageUrl, getResources().getString(R.string.server_preferred_request_method),
                                    getContext().getFilesDir().getAbsolutePath(), imageView.getId(), new MyCallbackHandler(this));
                        }
                        cursor.close();
                    }
                }
            } else {
                onBitmapDrawn(imageUrl, bitmap.getWidth(), bitmap.getHeight());
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Returns true when the bitmap was not in the memory cache, meaning drawing happens later;
     * false means it was drawn at once. The caller's callback is given only to the remote-download
     * handler, not to the local-file one.
     */
    protected boolean loadBitmap(String imagePath, final ImageView imageView, String resolution, boolean useToken, Handler callback){

       //TODO Replace Cursor with ViewModel & LiveData
        final String imageUrl = AppUtils.buildUrlForImage(getActivity(), imagePath, resolution, useToken);

        boolean isSourceRemote = false;

        if(imageViews == null) imageViews = new SparseArray<>();

        imageViews.put(imageView.getId(), imageView);

        Bitmap bitmap = ImageLoader.getCachedBitmap(imageUrl);

        if( bitmap == null){
            isSourceRemote = true;
            String[] selectionClause = new String [] {ImageContract.ImageEntry.IMAGE_LOCAL_PATH };
            String selection = ImageContract.ImageEntry.IMAGE_URL +  "= ?";
            String[] args = new String[]{imageUrl};
            Cursor cursor = getContext().getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI,
                    selectionClause, selection, args, null );
            if(cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    String localPath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
                    ImageLoader.loadBitmapFromLocalPath(localPath, imageUrl, imageView.getId(), new MyCallbackHandler(this));
                } else {
                    ImageLoader.loadBitmapFromRemote(imageUrl, getResources().getString(R.string.server_preferred_request_method),
                            getContext().getFilesDir().getAbsolutePath(), imageView.getId(), new MyCallbackHandler(this, callback));
                }
                cursor.close();
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }

        return isSourceRemote;
    }

    ////TODO test && check if it should return url
    @Nullable
    protected String loadBitmapWithoutImageViewForLocalPath(String imagePath, int id, String resolution, boolean useToken, Handler callback){

        // Returns a local path only when the bitmap is already in the memory cache and a row
        // exists for its URL; in every other case it returns null. When the bitmap is not cached,
        // a local or remote load is started that reports straight to the caller's handler, so
        // MyCallbackHandler inserts no URL-to-path row for it.
        String localUrl = null;

        final String imageUrl = AppUtils.buildUrlForImage(getContext(), imagePath, resolution, useToken);

        Bitmap bitmap = ImageLoader.getCachedBitmap(imageUrl);

        Cursor cursor;
        String[] selectionClause = new String [] {ImageContract.ImageEntry.IMAGE_LOCAL_PATH };
        String selection = ImageContract.ImageEntry.IMAGE_URL +  "= ?";
        // This query binds the unescaped URL, like the loaders above.
        String[] args = new String[]{imageUrl};
        Context context = getContext();
        if(context != null) {
            cursor = context.getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI,
                    selectionClause, selection, args, null);

            if (cursor != null) {
                cursor.moveToFirst();

                // A cache hit still needs the cursor to read the path, which is why the query runs
                // before this check.
                if (bitmap != null) {
                   if(cursor.getCount() > 0) {
                       localUrl = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
                   }
                   cursor.close();
                   return localUrl;
                }

                if (cursor.getCount() > 0) {
                    String localPath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
                    ImageLoader.loadBitmapFromLocalPath(localPath, imageUrl, id, callback);
                } else {
                    ImageLoader.loadBitmapFromRemote(imageUrl, getResources().getString(R.string.server_preferred_request_method),
                            getContext().getFilesDir().getAbsolutePath(), id, callback);
                }
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns null for ids no loader has registered.
     */
    protected ImageView getImageViewById(int id){
        return imageViews.get(id);
    }

    /**
     * Hook that receives the pixel size of a bitmap drawn from the cache; it does nothing by
     * default.
     */
    protected void onBitmapDrawn(String url, int width, int height){
    }

    /**
     * Called by MyCallbackHandler after a load to read the bitmap from the memory cache under url.
     * A missing bitmap is still passed to setImageBitmap, which clears the view, but onBitmapDrawn
     * is then skipped.
     */
    protected void loadBitmapFromLruCache(String url, int id){

        Bitmap bitmapFromCache = ImageLoader.getCachedBitmap(url);
        ImageView imageView = getImageViewById(id);

        if(imageView != null) {
            imageView.setImageBitmap(bitmapFromCache);
        }
        if(bitmapFromCache != null) {
            onBitmapDrawn(url, bitmapFromCache.getWidth(), bitmapFromCache.getHeight());
        }
    }

    /**
     * Turns width and height into the resolution string, for example 300 and 200 give "300x200".
     */
    protected String getBitmapURLWithResolutionAndToken(String imagePath, int width, int height, boolean useToken){
        return AppUtils.buildUrlForImage(getActivity(), imagePath, width + "x" + height, useToken);
    }

    /**
     * Results arrive asynchronously through the ViewModel's LiveData and are passed to
     * handleFetchedJson. The ViewModel is scoped to this fragment, so repeated calls share one
     * instance, and the hasObservers check keeps a single observer however often this runs.
     */
    protected void fetchJson(@NonNull String url, int typeId, int strategyId, int ownId, boolean useOwnToken){

        ViewModelLoadJson viewModel = ViewModelProviders.of(this).get(ViewModelLoadJson.class);
        if(!viewModel.getData().hasObservers()){
            viewModel.getData().observe(this, new Observer<Bundle>() {
                @Override
                public void onChanged(@Nullable Bundle data) {

                    // Uses the URL, type and strategy stored in the result bundle, with -1 when a
                    // number is absent, rather than this call's arguments.
                    Object objectJson = data.get("json");
                    String urlToLoad = data.getString("URL", null);
                    int typeId = data.getInt("download_type", -1);
                    int strategyId = data.getInt("load_id", -1);

                    handleFetchedJson(urlToLoad, strategyId, typeId, objectJson);
                }
            });
        }


        // 0: local only, 1: remote only, 2: remote and local
        switch (strategyId){

            // A strategyId outside 0 to 2 matches no case, so nothing is loaded.
            case 0:

                viewModel.loadJsonLocally(url, ownId, typeId);

                break;

            case 1:

                viewModel.loadJsonFromRemote(url, ownId, useOwnToken, typeId);

                break;

            case 2:

                viewModel.loadJsonFromRemoteAndLocally(url, ownId, useOwnToken, typeId);

                break;
        }
    }

    protected void showErrorDialog(android.os.Message msg){
    }

    protected void downloadBadge(String badgeUrl){
    }

    protected void disableSwipeRefresh(){
    }


    protected void handleFetchedJson(@Nullable String url, int strategy,int jsonType, Object json){
        //subclasses should override
    }

    /**
     * Receives the image loader's result messages on the looper of the thread that creates it. It
     * holds the fragment only weakly, so a pending load does not keep a finished fragment
     * reachable.
     */
    static class MyCallbackHandler extends Handler {

        private WeakReference<BaseFragment> parent;
        private Handler mCallBack;


        MyCallbackHandler(BaseFragment parent){
            super();
            this.parent = new WeakReference<>(parent);
        }

        MyCallbackHandler(BaseFragment parent, Handler callback){
            this(parent);
            mCallBack = callback;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // If the fragment has been collected, only the forwarding step at the end runs.
            if(parent.get() != null) {

                BaseFragment parent = this.parent.get();
                // Code 200 means a new local file was stored: the URL-to-path row is inserted so
                // later lookups find it, and then the view is drawn from the memory cache.
                if (msg.what == 200) {
                    Bundle msgData = msg.getData();

                    if (msgData != null) {
                        if(parent.getContext() != null) {
                            ContentResolver contentResolver = parent.getContext().getContentResolver();

                            String url = msgData.getString("URL");
                            String localPath = msgData.getString("localpath");
                            int viewId = msgData.getInt("view_id");

                            ContentValues values = new ContentValues();
                            values.put(ImageContract.ImageEntry.IMAGE_URL, url);
                            values.put(ImageContract.ImageEntry.IMAGE_LOCAL_PATH, localPath);

                            contentResolver.insert(ImageContract.ImageEntry.CONTENT_URI, values);

                            parent.loadBitmapFromLruCache(url, viewId);
                        }
                    }

                } else if (msg.what == 400) {
                    // Code 400 redraws from the cache without recording anything; any other code
                    // is only forwarded.
                    Bundle msgData = msg.getData();

                    if(msgData != null) {
                        String url = msgData.getString("URL");
                        int viewId = msgData.getInt("view_id");

                        parent.loadBitmapFromLruCache(url, viewId);
                    }
                }
            }
            // The forwarded message carries only the what code, not the bundle, and is sent
            // whether or not the fragment still exists.
            if(mCallBack != null) {
                Message myMsg = new Message();
                myMsg.what = msg.what;
                mCallBack.sendMessage(myMsg);
            }
        }
    }
}
