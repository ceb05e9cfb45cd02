/*
 * Serves as the base for RecyclerView view holders whose subclasses fill themselves from a tree of
 * DataObjectRefactored nodes. It supplies tree searches by layout key or child type, and a sort of
 * children by the priority fields in their parent's meta. Image loading tries the ImageLoader
 * memory cache first, then a content-provider table mapping URLs to local files, then a remote
 * download. Results arrive through MyCallbackHandler. A bitmap is applied only if its URL is still
 * the last one requested for that view id, so recycled rows do not show stale images. It also
 * starts activities through whichever AppCompatActivity hosts itemView, using slide transitions.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.ContentActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.SettingsItem;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.SortChildComparator;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder{
    /**
     * Stays -1 until a caller stores a hash of the data bound to this holder; the class itself
     * only stores and returns it.
     */
    private int hashCodeOfData = -1;
    /**
     * Maps a view id to the ImageView that requested an image, so asynchronous callbacks that
     * carry only the id can find their target; two views with the same id share one entry.
     */
    private SparseArray<ImageView> imageViews=new SparseArray<>();
    /**
     * Latest URL requested for each view id; callbacks for other URLs are not applied.
     */
    private SparseArray<String> requestedUrls=new SparseArray<>();
    /**
     * This class only stores and returns the flag; its meaning is up to the code that sets it.
     */
    private boolean idHasBeenGenerated=false;


    public BaseViewHolder(View view) {
        super(view);
    }

    boolean isIdHasBeenGenerated() {
        return idHasBeenGenerated;
    }

    void setIdHasBeenGenerated(boolean idHasBeenGenerated) {
        this.idHasBeenGenerated = idHasBeenGenerated;
    }

    public abstract void fillWithContent(DataObjectRefactored values);
    public abstract void fillWithContent(ArrayList<DataObjectRefactored> values);
    //handling images urls
    static class MyCallbackHandler extends Handler{
        private WeakReference<BaseViewHolder> parent;
        public MyCallbackHandler(BaseViewHolder holder){
            this.parent=new WeakReference<>(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(parent.get()!=null){
                BaseViewHolder holder=parent.get();
                switch (msg.what){
                    // Code 200 carries a local path. It is recorded against the URL in the image
                    // table, so the next loadBitmap for that URL takes the local-file branch, and
                    // the bitmap is then applied from the memory cache.
                    case 200:
                        Bundle data=msg.getData();
                        if(data!=null){
                            ContentResolver contentResolver=holder.itemView.getContext().getContentResolver();
                            String url=data.getString("URL");
                            String localPath=data.getString("localpath");
                            int view_id=data.getInt("view_id");
                            ContentValues contentValues=new ContentValues();
                            contentValues.put(ImageContract.ImageEntry.IMAGE_URL, url);
                            contentValues.put(ImageContract.ImageEntry.IMAGE_LOCAL_PATH,localPath);
                            contentResolver.insert(ImageContract.ImageEntry.CONTENT_URI, contentValues);
                            holder.loadBitmapFromLruCache(url,view_id);
                        }
                        break;
                    // Code 400 carries no path; only the cache lookup and the staleness check run.
                    case 400:
                        data=msg.getData();
                        if(data!=null){
                            String url=data.getString("URL");
                            int view_id=data.getInt("view_id");
                            holder.loadBitmapFromLruCache(url,view_id);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Checks on type-basis if DataObject contains the desired type.
     */
    protected DataObjectRefactored getDataObjectByType(DataObjectRefactored headline, int type){
        // type indexes Constants.listTypes, and an index past its end throws
        // IllegalArgumentException. The search is depth-first: the node is tested first, then each
        // child in order, and the first match wins. A null node yields null.
        if(type<Constants.listTypes.length) {
            DataObjectRefactored targetDO = null;
            if (headline != null) {

                DataObjectMetaRefactored meta = headline.getMeta();
                if (meta != null) {

                    String layout = meta.getLayout();
                    String typo = meta.getType();

                    // The layout key gets "_" and the meta type appended when the type is
                    // non-empty: layout "teaser" with type "big" is compared as "teaser_big".
                    if (!(typo == null || typo.equals(""))) {
                        layout = layout + "_" + typo;

                    }

                    if (layout != null && layout.equals(Constants.listTypes[type])) {
                        targetDO = headline;
                    }

                }
                if(targetDO==null) {
                    ArrayList<DataObjectRefactored> children = headline.getChildren();
                    Iterator<DataObjectRefactored> iterator = children.iterator();
                    //TODO: if more Than one for the given type can be found, only the first one well be selected!
                    while (iterator.hasNext()) {
                        DataObjectRefactored child = iterator.next();
                        targetDO = getDataObjectByType(child, type);
                        if (targetDO != null) {
                            break;
                        }
                    }
                }
            }


            return targetDO;
        }
        throw new IllegalArgumentException("type >= listTypes.size, use findDataObjectByType(DataObject, type) instead?!");
    }


    /**
     * Searches only direct children, not the whole tree, comparing the numeric type. It returns
     * the first match or null. headline must not be null, and the children list is copied before
     * iteration.
     */
    protected DataObjectRefactored findDataObjectByType(DataObjectRefactored headline, int type) {
        ArrayList<DataObjectRefactored> children = new ArrayList<>(headline.getChildren());

        if (children.size() > 0) {
            Iterator<DataObjectRefactored> iterator = children.iterator();
            while (iterator.hasNext()) {
                DataObjectRefactored child = iterator.next();
                if (child.getType() == type) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Collects every direct child of the given numeric type in their original order. It returns an
     * empty list, never null, when there is no match.
     */
    protected ArrayList<DataObjectRefactored> findAllDataObjectByType(DataObjectRefactored headline, int type) {
        ArrayList<DataObjectRefactored> result = new ArrayList<>();
        ArrayList<DataObjectRefactored> children = new ArrayList<>(headline.getChildren());

        if (children.size() > 0) {
            for (DataObjectRefactored child : children) {
                if (child.getType() == type) {
                    result.add(child);
                }
            }
        }
        return result;
    }
    //using for sortChildren by Priority written in Meta
    ArrayList<DataObjectRefactored> sortChildren(DataObjectRefactored headline){
        // Returns null when headline or its meta is null, so callers must handle that case.
        ArrayList<DataObjectRefactored> sortedChildren=null;
        if(headline!=null){

            DataObjectMetaRefactored meta=headline.getMeta();
            if(meta!=null){
                String prio_source=meta.getPrio_source();
                String prio_type=meta.getPrio_type();
                String prio_desc=meta.getPrio_desc();
                ArrayList<DataObjectRefactored> children=new ArrayList<>(headline.getChildren());


                // Priority sorting applies only when prio_source, prio_type and prio_desc are all
                // non-empty; otherwise a copy of the children is returned in original order.
                if(!(prio_source==null || prio_source.equals(""))  &&  !(prio_type==null || prio_type.equals(""))  && !(prio_desc==null || prio_desc.equals("")) ){

                    // A TreeSet keeps one element per comparator-equal group.
                    TreeSet<DataObjectRefactored> sortedChildrenSet=new TreeSet<>(new SortChildComparator(prio_source, prio_type, prio_desc));
                    sortedChildrenSet.addAll(children);
                    sortedChildren=new ArrayList<>();
                    sortedChildren.addAll(sortedChildrenSet);
                    // removeAll, which compares by equals, leaves in children only those elements
                    // the TreeSet dropped. They are appended after the sorted ones in their
                    // original order.
                    children.removeAll(sortedChildren);
                    if(children.size()>0){

                        sortedChildren.addAll(children);
                    }


                }else{
                    sortedChildren=children;
                }
            }
            // An empty result falls back to headline.getChildren() itself, not a copy, so changes
            // made by the caller reach the node's own list.
            if(sortedChildren!=null && sortedChildren.size()==0){
                sortedChildren=headline.getChildren();
            }

        }
        return sortedChildren;
    }
    /**
     * Scans only direct children and returns the content of the first one whose type equals
     * contentType. It returns null for a null object, no children or no match, and the matched
     * child's content may itself be null.
     */
    protected DataObjectContentRefactored findContentObjectInDataObject(DataObjectRefactored dataObject, int contentType){
        if(dataObject!=null){
            ArrayList<DataObjectRefactored> children=dataObject.getChildren();
            if(children!=null && children.size()>0){
                Iterator<DataObjectRefactored> iterator=children.iterator();
                while(iterator.hasNext()){
                    DataObjectRefactored child=iterator.next();
                    if(child.getType()==contentType){
                        return child.getContent();
                    }
                }
            }
        }
        return null;
    }
    protected void loadFirstAvailableAndUnscaledBitmap(String imageUrl, ImageView imageView, BitmapFactory.Options options, String reserveUrl, boolean isProd){
        if(imageViews==null){
            imageViews=new SparseArray<>();
        }
    }
    protected ImageView getImageViewById(int id){
        return imageViews.get(id);
    }

    public int getHashCodeOfData() {
        return hashCodeOfData;
    }

    public void setHashCodeOfData(int hashCodeOfData) {
        this.hashCodeOfData = hashCodeOfData;
    }


    public void fillWithContentForSettings(SettingsItem item){

    }
    /**
     * The view and URL are registered before any lookup, so a newer request for the same view id
     * replaces the older one and the older callback is ignored. A cache hit is applied at once.
     * Otherwise the image table is queried by URL: a row means the bitmap is read from the stored
     * local path, and no row means it is fetched with the configured request method into the app's
     * files directory. A null cursor leaves the view unchanged.
     */
    protected void loadBitmapInOriginalSize(String imageUrl, ImageView imageView){
        if(imageViews==null){
            imageViews=new SparseArray<>();
        }
        imageViews.put(imageView.getId(),imageView);
        requestedUrls.put(imageView.getId(),imageUrl);

       Bitmap targetBitmap= ImageLoader.getCachedBitmap(imageUrl);
       if(targetBitmap==null){
           String[] projection=new String[]{ImageContract.ImageEntry.IMAGE_LOCAL_PATH};

           //define a selection (sql's where)
           String selection = ImageContract.ImageEntry.IMAGE_URL + " = ?";



           String[] selectionArgs=new String[]{imageUrl};
           Cursor cursor=this.itemView.getContext().getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI,projection,selection,selectionArgs,null);
           if(cursor!=null) {
               // moveToFirst positions the cursor on the single expected row before getString
               // reads it; getCount guards against an empty result.
               cursor.moveToFirst();
               if (cursor.getCount() > 0) {

                   String localPath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
                   ImageLoader.loadBitmapFromLocalPath(localPath, imageUrl, imageView.getId(), new MyCallbackHandler(this));
               } else {
                   ImageLoader.loadBitmapFromRemote(imageUrl, this.itemView.getContext().getResources().getString(R.string.server_preferred_request_method),
                           this.itemView.getContext().getFilesDir().getAbsolutePath(), imageView.getId(), new MyCallbackHandler(this));
               }
               cursor.close();
           }
       }else{
           imageView.setImageBitmap(targetBitmap);
       }



    }

    /**
     * Works like loadBitmapInOriginalSize, but the key is the URL built from imageUrl, sizeParam
     * and isProd. That built URL is used for the cache, the image table and the staleness check,
     * so each size of one image is stored and looked up separately.
     */
    protected void loadBitmap(String imageUrl, ImageView imageView, String sizeParam, boolean isProd){
        String targetUrl= AppUtils.buildUrlForImage(itemView.getContext(), imageUrl, sizeParam, isProd);
        if(imageViews==null){
            imageViews=new SparseArray<>();
        }
        imageViews.put(imageView.getId(),imageView);
        requestedUrls.put(imageView.getId(),targetUrl);

        Bitmap targetBitmap= ImageLoader.getCachedBitmap(targetUrl);
        if(targetBitmap==null){
            String[] projection=new String[]{ImageContract.ImageEntry.IMAGE_LOCAL_PATH};

            //define a selection (sql's where)
            String selection = ImageContract.ImageEntry.IMAGE_URL + " = ?";



            String[] selectionArgs=new String[]{targetUrl};
            Cursor cursor=this.itemView.getContext().getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI,projection,selection,selectionArgs,null);
            if(cursor!=null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {

                    String localPath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
                    ImageLoader.loadBitmapFromLocalPath(localPath, targetUrl, imageView.getId(), new MyCallbackHandler(this));
                } else {
                    ImageLoader.loadBitmapFromRemote(targetUrl, this.itemView.getContext().getResources().getString(R.string.server_preferred_request_method),
                            this.itemView.getContext().getFilesDir().getAbsolutePath(), imageView.getId(), new MyCallbackHandler(this));
                }
                cursor.close();
            }
        }else{
            imageView.setImageBitmap(targetBitmap);
        }



    }

    /**
     * Opens ContentActivity with the URL in the "URL" extra. The host is resolved in order: the
     * view's context if it is an AppCompatActivity, then the base context of a ContextWrapper, and
     * otherwise the view's context itself. The slide transition is applied only when an
     * AppCompatActivity is found.
     */
    protected void startActivity(View view, String url){
        Intent intent=new Intent(view.getContext(), ContentActivity.class);
        Bundle data=new Bundle();
        data.putString("URL", url);
        intent.putExtras(data);


        if((view.getContext()) instanceof AppCompatActivity) {
            (view.getContext()).startActivity(intent);
            ((AppCompatActivity)(view.getContext())).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            return;
        }
        if (view.getContext() != null) {
            if (view.getContext() instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) view.getContext()).getBaseContext();
                if (baseContext instanceof AppCompatActivity) {
                    baseContext.startActivity(intent);
                    ((AppCompatActivity)baseContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else {

                    view.getContext().startActivity(intent);
                }
            } else {
                view.getContext().startActivity(intent);
            }

        }

    }

    /**
     * The request code reaches the activity's onActivityResult only on the two AppCompatActivity
     * paths; the other branches call plain startActivity, which carries no request code.
     */
    protected void startActivityForResult(@NonNull View view, @NonNull Intent intent, int request){
        if((view.getContext()) instanceof AppCompatActivity) {

            ((AppCompatActivity)(view.getContext())).startActivityForResult(intent, request);
            ((AppCompatActivity)(view.getContext())).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            return;
        }

        if (view.getContext() != null) {
            if (view.getContext() instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) view.getContext()).getBaseContext();
                if (baseContext instanceof AppCompatActivity) {
                    ((AppCompatActivity)baseContext).startActivityForResult(intent, request);
                    ((AppCompatActivity)baseContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else {

                    view.getContext().startActivity(intent);
                }
            } else {
                view.getContext().startActivity(intent);
            }

        }

    }

    /**
     * Same resolution and transition as the two-argument overload, with the extra "SOURCE_TYPE"
     * passed to ContentActivity next to "URL".
     */
    protected void startActivity(View view, String url, String sourceType){
        Intent intent=new Intent(view.getContext(), ContentActivity.class);
        Bundle data=new Bundle();
        data.putString("URL", url);
        data.putString("SOURCE_TYPE", sourceType);
        intent.putExtras(data);


        if((view.getContext()) instanceof AppCompatActivity) {
            (view.getContext()).startActivity(intent);
            ((AppCompatActivity)(view.getContext())).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            return;
        }
        if (view.getContext() != null) {
            if (view.getContext() instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) view.getContext()).getBaseContext();
                if (baseContext instanceof AppCompatActivity) {
                    baseContext.startActivity(intent);
                    ((AppCompatActivity)baseContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else {

                    view.getContext().startActivity(intent);
                }
            } else {
                view.getContext().startActivity(intent);
            }

        }

    }

    /**
     * When a "URL" extra is present, it is written back with the same value. The host is resolved
     * as in the other overloads, but no transition is applied. ActivityNotFoundException is caught
     * only when itemView's context is itself an AppCompatActivity; the later branches let it
     * propagate.
     */
    protected void startActivity(Intent intent){
        Bundle extras=intent.getExtras();
        if(extras!=null) {
            String url = extras.getString("URL");
            if (url != null) {
                extras.putString("URL", url);
                intent.putExtras(extras);
            }
        }


        if((this.itemView.getContext()) instanceof AppCompatActivity) {
            try {
                (this.itemView.getContext()).startActivity(intent);
            } catch (ActivityNotFoundException e){

            }

            return;
        }
        if (this.itemView.getContext() != null) {
            if (this.itemView.getContext() instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) this.itemView.getContext()).getBaseContext();
                if (baseContext instanceof AppCompatActivity) {
                    baseContext.startActivity(intent);

                } else {

                    this.itemView.getContext().startActivity(intent);
                }
            } else {
                this.itemView.getContext().startActivity(intent);
            }

        }

    }
    protected Intent getIntentToShowType(String headlineID, String source, Bundle additionalData){
        Intent intent=new Intent();

        return intent;
    }
    /**
     * Called from MyCallbackHandler once a bitmap is ready. It applies the bitmap only if the view
     * id is registered and imageUrl equals the latest URL requested for that id. If the cache no
     * longer holds the bitmap, null is set and the view is cleared.
     */
    private void loadBitmapFromLruCache(String imageUrl, int id){
        Bitmap targetBitmap= ImageLoader.getCachedBitmap(imageUrl);

        ImageView target=getImageViewById(id);
        if(target!=null && imageUrl!=null && imageUrl.equals(requestedUrls.get(id))) {
            target.setImageBitmap(targetBitmap);
        }

    }
    protected void createContentFragment(String contentUrl){

    }

}
