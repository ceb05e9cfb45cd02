/*
 * Represents a 3D model content that is either built at once from on-device collection files or
 * downloaded from URLs and then handed to native code. For remote content, the model, its textures
 * and an optional materials file go into two parallel lists whose positions serve as download ids.
 * Each file gets its own downloader thread, which first measures the file's size and then
 * downloads it. Completion callbacks in the inner progress handler post native preloads onto one
 * static model-loading thread, holding the model back while a listed materials file is still
 * pending. Progress is reported only once every file's size is known, and status becomes 1 after
 * the last file finishes.
 */
package com.daltenix;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import cc.midevia.OFAndroid;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DalteNixContent3dmodel extends DalteNixContent{

	private native long createNative3dmodelContent();
	private native void updateNative3dmodelContent();
	private native void drawNative3dmodelContentWithItemPose(float[] gl_matrix, float[] projection_matrix, int width);
	private native void destroyNative3dmodelContent();
	private native void preloadModelTexture(String imagePath, String imageName);
	private native void preloadModel(String imagePath);
	private native void setNativeTouchEvent(int tpe);
	private native void updateNativeContent3dmodelAttribs();

    /**
     * Parallel to mOriginalFilenames: entry i is the download id given to the downloader, and
     * callbacks use it to look up the cached path and the preload key.
     */
    private ArrayList<Pair3<URL, String, Integer>> mFilesToDownload = null;
    private ArrayList<String> mOriginalFilenames = null;
    /**
     * Counts of queued and finished files; the last completion is detected when the finished count
     * reaches the queued count.
     */
    private int mNumFilesToDownload;
    private int mNumFilesDownloaded;
    /**
     * Reaches mNumFilesToDownload once every downloader has reported its size, and progress is
     * held back until then.
     */
    private int mNumFilesWithSizeDetermined = 0;
    private Handler mModelDownloadHandler;
    /**
     * Position of the model entry in the download lists; addModelToDownloadList runs first on
     * fresh lists, so on that path it is 0.
     */
    private int mModelID;

    /**
     * Set when the model finished downloading while the materials file was still pending, so the
     * materials callback knows it must trigger the model preload.
     */
    private boolean mIsModelAvailable = false;
    
    private HandlerThread mHandlerThread;
    /**
     * Shared by all instances and created lazily on the first remote load; because it wraps a
     * single thread, all texture and model preloads run one after another in posting order.
     */
    private static Handler modelLoadHandler = null;
    private static HandlerThread modelLoadHandlerThread = new HandlerThread("ModelLoadHandler");
    
    private int mTotalBytesToDownload = 0;
    private int mTotalBytesDownloaded = 0;
    
    /**
     * True while a listed materials file has not finished downloading; the model preload is
     * deferred until it clears.
     */
    private boolean mWaitForMTL = false;

    private DalteNixContentDownloadProgressHandler mProgressHandler;
    
    protected String mContentUri;
    /**
     * Last percentage sent to the progress handler; starting at -1 lets the first computed value
     * always pass the 0.5% threshold.
     */
    private double mLastPostedPercent = -1.0;

    static {
    	// Started once when the class loads, so its looper exists when modelLoadHandler is created
    	// from it.
    	modelLoadHandlerThread.start();
    }
    
    /**
     * Receives progress, download-finished and load-result callbacks; when it is null, those
     * notifications are skipped.
     */
    public void setDownloadPercentHandler(DalteNixContentDownloadProgressHandler handler) {
    	mProgressHandler = handler;
    }

	public DalteNixContent3dmodel(String modelPath) {
		mStatus = 0;
		createContentFromPath(modelPath, new HashMap<String, String>());
	}
	
	public DalteNixContent3dmodel(String modelPath, HashMap<String,String> textures) {
		mStatus = 0;
		createContentFromPath(modelPath, textures);
	}
	
	/**
	 * On the local path, textures are preloaded right away with their name as the key, and status
	 * goes straight to 1 with no download lists and no progress callbacks.
	 */
	private void createContentFromPath(String modelPath, HashMap<String,String> textures) {
		CLog.d("Creating content3dmodel from path" + modelPath);
		mContentUri = modelPath;
		mType = ContentType.CONTENT_TYPE_3DMODEL;
		mNativeContentPtr = createNative3dmodelContent();
		for (Map.Entry<String, String> entry : textures.entrySet())
	    {
			preloadModelTexture(entry.getValue(), entry.getKey());
	    }
		
		mStatus = 1;
		mNumFilesToDownload = 0;
        mNumFilesDownloaded = 0;
	}
	
	/**
	 * A model_url starting with media refers to the on-device collection, so it and any media
	 * texture paths are prefixed with the collections root and loaded locally, while any other url
	 * is downloaded. Example: media/m.obj becomes collectionsRoot/media/m.obj.
	 */
	public DalteNixContent3dmodel(JSONObject serialisedContent) throws CraftARSDKException {
		super(serialisedContent);
		String modelPath = serialisedContent.optString("model_url");
		if (modelPath.startsWith("media")) {
			modelPath = DalteNixOnDeviceCollectionManager.Instance().collectionsRoot + "/" + modelPath;
			HashMap<String, String> textureMap = new HashMap<String, String>();
			JSONObject tex = serialisedContent.optJSONObject("textures");
			if (tex != null) {
				Iterator<?> keys = tex.keys();
				while( keys.hasNext() ) {
				    String textureName = (String) keys.next();
				    // A texture whose value cannot be read as a string is logged and left out, and
				    // the remaining textures still load.
				    try {
						String texturePath = tex.getString(textureName);
						if (texturePath.startsWith("media")) {
							texturePath = DalteNixOnDeviceCollectionManager.Instance().collectionsRoot + "/" + texturePath;
						}
						textureMap.put(textureName, texturePath);
					} catch (JSONException e) {
						CLog.e("Error loading texture " + textureName);
						e.printStackTrace();
					}
				}
				CLog.i("Finished adding textures to list");
			} else {
				CLog.e("Unable to parse 3dmodel content textures");
			}
			createContentFromPath(modelPath, textureMap);
		} else {
			createContentFromJSONObject(serialisedContent);
		}
	}
	
	/**
	 * Status stays 0 until the last download's completion posts 1. The three add steps must run
	 * before downloadResources, which iterates the lists once, and the model is added first so
	 * that mModelID is its index.
	 */
	private void createContentFromJSONObject(final JSONObject serialisedContent) throws CraftARSDKException {
		CLog.d("Creating content from json object");
		mStatus = 0;

        mHandlerThread = new HandlerThread("preloader");
        mHandlerThread.start();
        mModelDownloadHandler = new Handler(mHandlerThread.getLooper());
        if (modelLoadHandler == null ) {
            modelLoadHandler = new Handler(modelLoadHandlerThread.getLooper());
        }
        
        mNumFilesToDownload = 0;
        mNumFilesDownloaded = 0;
        mFilesToDownload = new ArrayList<Pair3<URL, String, Integer>>();
        mOriginalFilenames = new ArrayList<String>();
        
		String baseCachingDir = OFAndroid.getAppDataDirectory();
		if (baseCachingDir == null) {
			CLog.e("Unable to access to the data directory. Please, check that you don't have the SDCard mounted somewhere else!");
			throw new CraftARSDKException(0, "Cannot download content: SD Card is mounted to another device.");
		}
		CLog.i("Base dir is : " + baseCachingDir);
		// Files are cached under cache/ followed by mUUID, so contents with different mUUID values
		// get separate directories.
		baseCachingDir = baseCachingDir+"/cache/"+mUUID;
		File dir = new File(baseCachingDir);
		if (!dir.exists()){
			dir.mkdirs();
		}
		addModelToDownloadList(baseCachingDir, serialisedContent);
		addTexturesToDownloadList(baseCachingDir, serialisedContent);
		addMtlToDownloadList(baseCachingDir, serialisedContent);

        downloadResources();
		mNativeContentPtr = createNative3dmodelContent();
	}
	
	/**
	 * Throws CraftARSDKException when model_url is empty, and also wraps any error from parsing
	 * the url.
	 */
	private void addModelToDownloadList(String baseCachingDir, JSONObject serialisedContent) throws CraftARSDKException {
        String surl = serialisedContent.optString("model_url");

        if (surl.length() <= 0) {
        	throw new CraftARSDKException(0, "3Dmodel content has no model_url field");
        }
		
        try {
			URL url = new URL(surl);
			String filename = surl.substring(surl.lastIndexOf("/")+1, surl.length());
            
			if ((filename.endsWith(".gz"))||(filename.endsWith(".zip"))) {
				// Remove the .gz / .zip extension
				filename = filename.substring(0, filename.lastIndexOf("."));
			}
			
            mContentUri = baseCachingDir+"/"+filename;
            mIsModelAvailable = false;
            mFilesToDownload.add(new Pair3<URL, String, Integer>(url, mContentUri, ResourceType.TYPE_MODEL));
            mOriginalFilenames.add(mContentUri);
            mModelID = mFilesToDownload.size() - 1;
            mNumFilesToDownload++;
        } catch (Exception e) {
			throw new CraftARSDKException(0, "3Dmodel could not be loaded : " + e.getMessage());
        }
	}
	
	private void addTexturesToDownloadList(String baseCachingDir, JSONObject serialisedContent) throws CraftARSDKException {
		CLog.i("Parsing textures");
        JSONObject tex = serialisedContent.optJSONObject("textures");
        if (tex != null) {
        	Iterator<?> keys = tex.keys();
            while( keys.hasNext() ) {
                try {
					String name = (String) keys.next();

					// The texture is cached under the MD5 hex of its name without the extension
					// plus that extension, so wood.png is stored as md5(wood).png, while the
					// original name is kept as the preload key. A name with no dot makes
					// lastIndexOf return -1, so substring throws and the catch below skips that
					// texture.
					String ext = name.substring(name.lastIndexOf("."), name.length());
					String md5 = getMD5(name.substring(0,name.lastIndexOf("."))) + ext;
					CLog.i("md5 of" + name + ": " + md5);
					
                    String textureURL = tex.getString(name);
					URL texURL = new URL(textureURL);
					Pair3<URL, String, Integer> pair = new Pair3<URL, String, Integer>(texURL, baseCachingDir+"/"+md5, ResourceType.TYPE_TEXTURE);
					mFilesToDownload.add(pair);
					mOriginalFilenames.add(name);
					mNumFilesToDownload++;
                } catch (Exception e) {
					e.printStackTrace();
                }
            }
            CLog.i("Finished adding textures to list");
        } else {
            CLog.e("Unable to parse 3dmodel content textures");
        }
	}
			
	private void addMtlToDownloadList(String baseCachingDir, JSONObject serialisedContent) throws CraftARSDKException {
        String surl = serialisedContent.optString("mtl");
        // The materials file is optional; when present it sets mWaitForMTL so that the model
        // preload waits for it. Its mOriginalFilenames slot holds the model path, which keeps both
        // lists the same length.
        if (surl != null && surl.length() > 0) {
            try {
            	URL url = new URL(surl);
            	String filename = surl.substring(surl.lastIndexOf("/")+1, surl.length());
            	String mtlPath = baseCachingDir+"/"+filename;
            	mFilesToDownload.add(new Pair3<URL, String, Integer>(url, mtlPath, ResourceType.TYPE_MTL));
    			mOriginalFilenames.add(mContentUri);
	            mWaitForMTL = true;
	            mNumFilesToDownload++;
            } catch (Exception e) {
            	e.printStackTrace();
            	throw new CraftARSDKException(0, "Materials file could not be loaded:" + e.getMessage());
            }
        }
	}
	
	/**
	 * Runs in two passes: the first creates every downloader and queues its size check, and the
	 * second queues the actual downloads. Each downloader's looper runs messages in posting order,
	 * so every file's size is requested before its download starts.
	 */
	private void downloadResources() {
        int idx = 0;
        ArrayList<Pair<ResourceDownloader, Handler>> list = new ArrayList<Pair<ResourceDownloader, Handler>>();
        for (Pair3<URL, String, Integer> element: mFilesToDownload) {
        	try {
        		downloadResource(element, idx, list);
        		idx++;
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        // once all the handlers have been added to the thread, we start the download
        for (final Pair<ResourceDownloader, Handler> pair: list) {
        	try {
			    pair.second.post(new Runnable() {
			        @Override public void run() {
			        	try {
							pair.first.startDownloading();
						} catch (IOException e) {
							e.printStackTrace();
						}
			        }
			    });
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

    /**
     * Starts a dedicated downloader thread for one file and posts computeSize on its looper. The
     * matching Handler is added to list so that downloadResources can later post the download to
     * the same thread.
     */
    private void downloadResource(Pair3<URL, String, Integer> item, int idx, ArrayList<Pair<ResourceDownloader, Handler>> list) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        final URL image_url = item.first;
        final String filename = item.second;
        final Integer type = item.third;
        final int id = idx;
        
        // Each downloader gets its own callback object, but all of them update this content's
        // shared counters under its monitor.
        ModelDownlaodProgressHandler handler = new ModelDownlaodProgressHandler(this);
        final ResourceDownloader downloader = new ResourceDownloader(type, id, image_url, filename, handler);
        
        downloader.start();
        
        Handler embeddedHandler = new Handler(downloader.getLooper());
		list.add(new Pair<ResourceDownloader, Handler>(downloader, embeddedHandler));
        embeddedHandler.post(new Runnable() {
            @Override public void run() {
            	try {
					downloader.computeSize();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        });
    }
    
    class ResourceType {
    	static final int TYPE_UNKNOWN = -1;
    	static final int TYPE_TEXTURE = 0;
    	static final int TYPE_MTL = 1;
    	static final int TYPE_MODEL = 2;
    }
    
    class Pair3<A,B,C> {
        A first;
        B second;
        C third;
     
        public Pair3(A a, B b, C c){
            this.first = a;
            this.second = b;
            this.third = c;
        }
    }

    
	/**
	 * Receives downloader callbacks on the downloader threads, so the shared counters are changed
	 * only while holding the parent content's monitor, because several files can report at once.
	 */
	class ModelDownlaodProgressHandler implements ResourceDownloader.DownloadProgressHandler {

		DalteNixContent3dmodel mParentContent;

		ModelDownlaodProgressHandler(DalteNixContent3dmodel parentContent) {
			mParentContent = parentContent;
		}

		@Override
		public void onFileSizeDetermined(int id, long fileSize) {
			synchronized(mParentContent) {
				mTotalBytesToDownload += fileSize;
				mNumFilesWithSizeDetermined++;
				CLog.d("File size determined for id:" + id + ", size="+fileSize);
			}
		}

		@Override
		public void onDownloadProgress(int id, int bytesDownloaded) {
			synchronized(mParentContent) {
				mTotalBytesDownloaded += bytesDownloaded;
				if (mNumFilesWithSizeDetermined < mNumFilesToDownload) {
					//We cannot call progress yet
					return;
				}
			}
			
			if (mProgressHandler != null) {
				// Example: 300 of 1200 bytes gives 0.25; a raw value of 0.123456 rounds to 0.1235
				// at four decimals, and it is sent only if it exceeds the last sent value by more
				// than 0.005.
				double percentageCompleted = mTotalBytesDownloaded/(double)mTotalBytesToDownload;
				percentageCompleted = Math.round(percentageCompleted * 10000.0) / 10000.0;
				//We send a new percent only if new has more than 0.5% increase
				//This avoids polluting the UI with too many possible updates
				if ((mLastPostedPercent + 0.005) < percentageCompleted) {
					mProgressHandler.onDownloadProgress(mParentContent, percentageCompleted);
					mLastPostedPercent = percentageCompleted;
				}
			}
		}

		/**
		 * A failed download, or a content already in error, marks the content as failed, notifies
		 * the handler and stops the preloader thread. Because status then stays in error, later
		 * successful downloads take the same branch.
		 */
		@Override
		public void onDownloadFinished(int type, final int id, final URL resourceURL, boolean succeeded) {
			//The download failed, or the content failed in a different thread whilst we were downloading it
			if (!succeeded || (mStatus == ContentStatus.STATUS_ERROR)) {
				CLog.e("Downloaded FAILED for " + resourceURL.toString());
				
				mStatus = ContentStatus.STATUS_ERROR;
				
				if (mProgressHandler != null) {
					mProgressHandler.onContentLoadFailed(mParentContent);
				}

				if (mModelDownloadHandler != null) {
		            mModelDownloadHandler.getLooper().quit(); //quit the thread
		            mModelDownloadHandler = null;
				}

				return;
			}

			CLog.i("Finished downloading " + resourceURL.toString());
            final int numDownloaded;
            synchronized (mParentContent) {
                // The count is incremented under the monitor and copied, so each callback gets a
                // distinct value for the completion check below.
                numDownloaded = ++mNumFilesDownloaded;
            }
            
			switch (type)
			{
			case ResourceType.TYPE_TEXTURE:
				modelLoadHandler.post(new Runnable() {
					@Override
					public void run() {
						// id indexes both lists: the cached MD5-named file is loaded and
						// registered under the original texture name.
						String key = mOriginalFilenames.get(id);
						CLog.i("Preloading texture with key : " + key + " from : " + mFilesToDownload.get(id).second);
						// Preloads from the cached local file, with the original texture name
						// as the key.
						preloadModelTexture(mFilesToDownload.get(id).second, key);
					}
				});
				break;
			// If no materials file is pending, the model is preloaded now; otherwise the flag
			// records that the model is ready so the materials callback preloads it. The check
			// shares the monitor with the materials case, so one of the two callbacks triggers the
			// load.
			case ResourceType.TYPE_MODEL: 
	            synchronized (mParentContent) {
	            	if (!mWaitForMTL) {
		    			// No materials file pending, load the model on the model loading thread
		            	modelLoadHandler.post(new Runnable() {
		    				@Override
		    				public void run() {
		    					CLog.i("Preloading model from : " + mOriginalFilenames.get(id));
		    					preloadModel(mOriginalFilenames.get(id));
		    				}
		    			});
	            	}
	            	else {
	            		mIsModelAvailable = true;
	            	}
	            }
				break;
			case ResourceType.TYPE_MTL: 
				// Clears the wait and, if the model has already arrived, posts the model preload
				// here. If the model is still downloading, its own callback will now find
				// mWaitForMTL false and post the preload itself.
				boolean load_model = false;
	            synchronized (mParentContent) {
	            	if (mWaitForMTL) {
	            		mWaitForMTL = false;
	            		load_model = true;
	            	} 
	            }        			
	            
	            // side thread
	            if ((load_model)&&mIsModelAvailable) {
        			modelLoadHandler.post(new Runnable() {
        				@Override
        				public void run() {
        					preloadModel(mOriginalFilenames.get(mModelID));
        				}
        			});
	            }
			}
			
            // send indication that contents have been downloaded
            if (numDownloaded >= mNumFilesToDownload) {
				if (mProgressHandler != null) {
					mProgressHandler.onDownloadFinished(mParentContent);
				}
            	modelLoadHandler.post(new Runnable() {
            		public void run() {
            			CLog.i("All the files (" + mNumFilesToDownload + ") from the 3dmodel have been downloaded.");
            			mStatus = 1;
            
            			if (mModelDownloadHandler != null) {
            				mModelDownloadHandler.getLooper().quit(); //quit the thread
            				mModelDownloadHandler = null;
            			}

            		}
            	});
            }
			
		}
	}
    
	
    /**
     * Returns the MD5 of the UTF-8 bytes as lowercase hex, zero-padded on the left to 40
     * characters by the format width.
     */
    private String getMD5(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] uniqueKey = key.getBytes("UTF-8");
        MessageDigest mDigest = MessageDigest.getInstance("MD5");
        byte[] md5Bytes = mDigest.digest(uniqueKey);
       	BigInteger bi = new BigInteger(1, md5Bytes);
        String name = String.format("%040x", bi);
        
        return name;
	}

	/**
	 * Frees the native content once; zeroing the pointer keeps a second call from destroying it
	 * again.
	 */
	@Override
	protected void finalize() {
		if (mNativeContentPtr != 0){
			destroyNative3dmodelContent();
			mNativeContentPtr = 0;
		}
	}
	
	@Override
	protected void contentLoadFinalized(boolean succesful) {
		CLog.i("Content load finalized with result : " + succesful);
		// STATUS_READY means loaded and STATUS_ERROR means failed. The progress handler is told the result in both cases.
		mStatus = succesful ? ContentStatus.STATUS_READY : ContentStatus.STATUS_ERROR;
		if (mProgressHandler != null) {
			if (succesful) {
				mProgressHandler.onContentLoaded(this);
			} else {
				mProgressHandler.onContentLoadFailed(this);
			}
		}
	}

	/**
	 * Draws the 3D model.
	 * @param  gl_matrix a 4x4 matrix describing the pose of the 3dmodel
	 *         in homogeneous coordinates (in the reference frame of the image pattern)
	 */
	@Override
	protected void drawWithItemPose(float[] gl_matrix, float[] projection_matrix, int width) {
		// native function
		drawNative3dmodelContentWithItemPose(gl_matrix, projection_matrix, width);
	}
	
	@Override
	public void update() {
		updateNative3dmodelContent();
	}

	/**
	 * Passes the touch event to the native object first and then to the base class.
	 */
	@Override
	void setTouchEvent(int value){
		setNativeTouchEvent(value);
		super.setTouchEvent(value);
	}

	@Override
	protected void updateContentAttributes(){
		updateNativeContent3dmodelAttribs();
	}
	
	
    /**
     * Empties the download lists and resets the counters and flags to their starting values;
     * mModelID -1 marks that no model entry exists, and mLastPostedPercent -1 lets the next first
     * percentage be posted.
     */
    private void clearContentMembers() {
    	if (mFilesToDownload != null ) {
    		mFilesToDownload.clear();
    		mFilesToDownload = null;
    	}

    	if (mOriginalFilenames != null) {
    		mOriginalFilenames.clear();
    		mOriginalFilenames = null;
    	}
 
        mNumFilesToDownload = 0;
        mNumFilesDownloaded = 0;
        mNumFilesWithSizeDetermined = 0;
        mTotalBytesToDownload = 0;
        mTotalBytesDownloaded = 0;
        mWaitForMTL = false;
        mIsModelAvailable = false;
        mModelID = -1;
        mLastPostedPercent = -1.0;
    }
}
