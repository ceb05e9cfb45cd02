/*
 * Lets the user pick an image from a camera or gallery app and turns the picked URI into a bitmap,
 * downscaled and rotated by EXIF, that is shown in an ImageView, written as a temp JPEG, or
 * encoded as a base64 data string. open() builds one explicit intent per matching activity, shows
 * them in an icon list dialog and starts the chosen one for result. The caller must pass that
 * result to onActivityResult, which maps the request code to the camera's output file or the
 * returned gallery URI. Each output method then goes through decodeUri, which reads the image size
 * first and then decodes with a sample size.
 */
package net.zalsarix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zalsarix.tv.FrgContentBase;
import net.zalsarix.tv.R;

public class HSelectImage {
	
	/**
	 * Called when the chooser dialog is cancelled, such as with the back key; picking an app
	 * dismisses the dialog and does not call it.
	 */
	public interface OnCancelListener {
		public void onCancel();
	}
	
	/**
	 * on activity result returns code 115
	 */
	public static final int PICTURE_CAM_CODE = 115;
	/**
	 * on activity result returns code 116
	 */
	public static final int PICTURE_GAL_CODE = 116;
	
	private static final String TAG = "HSelectImage";
	private final static String DIR = ".tmp";
	private int quality = 95;
	private Context ctx;
	private File directory;
	/**
	 * Explicit intents behind the chooser rows, camera entries before gallery entries; a row
	 * position indexes this list, and each open() call rebuilds it.
	 */
	private List<Intent> yourIntentsList;
	/**
	 * File the camera app is asked to write into; only open() sets it, so a camera result passed
	 * to a different instance returns null.
	 */
	private Uri outputFileUri;
	private AlertDialog imgChooser;
	private Uri selectedImageUri;
	private FrgContentBase frg;
	private OnCancelListener mOnCancelListener;
	
	public HSelectImage(Context context) {
		ctx = context;
		directory = getDirectory(DIR);
		// Deletes files left by earlier instances, so paths from earlier processedImage calls stop
		// existing; without mounted external storage the directory is the app cache directory
		// itself, and its plain files are deleted too.
		cleanTmp();
	}
	
	public HSelectImage(FrgContentBase fragment) {
		this(fragment.getActivity());
		frg = fragment;
	}
	
	@SuppressLint("InlinedApi")
	public void open() {
		 // Determine Uri of camera image to save.
	    File sdImageMainDirectory = new File(directory, System.currentTimeMillis()+"");
	    // The camera file is named by the current time in milliseconds, with no extension; as the
	    // camera writes the image there, onActivityResult returns outputFileUri and ignores the
	    // returned intent.
	    outputFileUri = Uri.fromFile(sdImageMainDirectory);
	    Log.v(TAG, "open(), outputFileUri: "+outputFileUri);
	    
	    // gallery
		final Intent gallIntent = new Intent(Intent.ACTION_GET_CONTENT);
		gallIntent.setType("image/*");
		gallIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		
		final Intent camIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		camIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		
    	final PackageManager packageManager = ctx.getPackageManager();
    	

    	yourIntentsList = new ArrayList<Intent>();
    	final ArrayList<Drawable> icons = new ArrayList<Drawable>();
    	
        // CAM
    	List<ResolveInfo> listCam = packageManager.queryIntentActivities(camIntent, 0);
    	// Each match gets its own explicit copy of the intent, with its label under "friendly" and
    	// its request code under "type". Its icon is added in the same step, so icons and
    	// yourIntentsList stay index-aligned with the adapter rows.
    	for (ResolveInfo res : listCam) {
    		final Intent finalIntent = new Intent(camIntent);
    		finalIntent.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name) );
    		finalIntent.putExtra("friendly", res.loadLabel(packageManager));
    		finalIntent.putExtra("type", PICTURE_CAM_CODE);
    		icons.add(res.loadIcon(packageManager));
    		yourIntentsList.add(finalIntent);
		}
    	
    	// GALL
    	List<ResolveInfo> listGall = packageManager.queryIntentActivities(gallIntent, 0);
    	for (ResolveInfo res : listGall) {
    		Intent finalIntent = new Intent(gallIntent);
    		finalIntent.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name) );
    		finalIntent.putExtra("friendly", res.loadLabel(packageManager));
    		finalIntent.putExtra("type", PICTURE_GAL_CODE);
    		
    		icons.add(res.loadIcon(packageManager));
    		yourIntentsList.add(finalIntent);
		}
    	
    	// LIST for APP CHOOSER
    	List<String> labels = new ArrayList<String>();
    	CharSequence items[] = new String[yourIntentsList.size()];
    	if (yourIntentsList.size()>0) {
    		for (int i=0; i<yourIntentsList.size(); i++) {
    			items[i] = yourIntentsList.get(i).getStringExtra("friendly");
    			labels.add((String) items[i]);
    		}
    	}
    	
    	ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(ctx, labels, icons);
    	
    	imgChooser = new AlertDialog.Builder(ctx)
    	 .setTitle(ctx.getString(R.string.head_attach_pic_from))
    	 .setAdapter(adapter, new DialogInterface.OnClickListener() {
    	     public void onClick(DialogInterface dialog, int which) {
    	         Intent i = yourIntentsList.get(which);
    	         imgChooser.dismiss();
    	         
    	         // The request code comes from the "type" extra, 115 for camera rows and 116 for
    	         // gallery rows; without a fragment the context must be an Activity or the cast
    	         // throws.
    	         if (frg!=null)
    	        	 frg.startActivityForResult(i, i.getIntExtra("type",0));
    	         else
    	        	 ((Activity)ctx).startActivityForResult(i, i.getIntExtra("type",0));
    	     }
    	 })
    	 .show();
    	
     imgChooser.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
				 if (mOnCancelListener!=null) mOnCancelListener.onCancel();
    		 }
		});
	}
	
	public Uri onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult");
		
		// Reset first, so a cancelled result or an unknown request code returns null instead of an
		// earlier URI.
		selectedImageUri = null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == HSelectImage.PICTURE_CAM_CODE)
				selectedImageUri = outputFileUri;
			if (requestCode == HSelectImage.PICTURE_GAL_CODE)
				selectedImageUri = (data!=null) ? data.getData() : null;
		}
		
		Log.v(TAG, "selectedImageUri: "+selectedImageUri);
		return selectedImageUri;
	}
	
	/**
	 * Queries the content resolver and takes the DATA column of the first row; the URI's own path
	 * is used when the query gives no cursor or the cursor lacks that column.
	 */
	public String getRealPathFromURI(Uri contentURI) {
	    Cursor cursor = ctx.getContentResolver().query(contentURI, null, null, null, null);
	    String out = contentURI.getPath();
	    if (cursor != null) {
	        cursor.moveToFirst();
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	        out = idx == -1 ? contentURI.getPath() : cursor.getString(idx);
	        cursor.close();
	    }
	    return out;
	}
	
	/**
	 * Returns null for a null URI, a failed decode or a missing file; otherwise returns the JPEG
	 * bytes at quality, prefixed as a data URI. Base64.DEFAULT breaks the encoded text into lines.
	 */
	public String imageToBase64(Uri selectedImageUri, int w, int h) {
		Log.v(TAG, "imageToBase64");
		String file = null;
		
		if (selectedImageUri != null) {
			 try {
				 Bitmap bmp = decodeUri(selectedImageUri, w, h);
				 if (bmp!=null) {
					 ByteArrayOutputStream baos = new ByteArrayOutputStream();
					 bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					 byte[] b = baos.toByteArray(); 
					 bmp.recycle();
					 file = "data:image/jpg;base64,"+Base64.encodeToString(b, Base64.DEFAULT);			 
				 }
			 } catch (FileNotFoundException e) {
				 Log.e(TAG, "FileNotFoundException: "+selectedImageUri);
				 e.printStackTrace();
			 }
		}
		return file;
	}
	
	/**
	 * Returns the path of a new JPEG in the temp directory, or null on a null URI, a failed decode
	 * or any exception. The name joins the current milliseconds with a random number from 0 to
	 * 9998, so 123 and 45 give 12345_resized.jpg.
	 */
	public String processedImage(Uri selectedImageUri, int w, int h) {
		Log.v(TAG, "processedImage");
		String out = null;
		File compressedFile = null;
		if (selectedImageUri != null) {
			Random r = new Random();
			compressedFile = new File(directory, ""+System.currentTimeMillis()+r.nextInt(9999)+"_resized.jpg");
			FileOutputStream fOut = null;
			try {
				Bitmap bmp = decodeUri(selectedImageUri, w, h);
				if (bmp!=null) {
					// get file
					fOut = new FileOutputStream(compressedFile);
					bmp.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
					fOut.flush();
					fOut.close();
					
					bmp.recycle();
					out = compressedFile.getPath();
					Log.v(TAG, "compressedFilePath: "+compressedFile.getPath());
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, "FileNotFoundException");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "IOException");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG, "Exception");
				e.printStackTrace();
			}
		}
		return out;
	}
	
	/**
	 * Uses the view's current size, which is 0 by 0 before layout and then becomes 200 by 200 in
	 * decodeUri; a null decode result clears the image.
	 */
	public void setBitmap(Uri selectedImageUri, ImageView img) {
		Log.v(TAG, "setBitmap(), selectedImageUri: "+(selectedImageUri != null ? selectedImageUri.getPath() : null));
		
		if (selectedImageUri != null && img!=null) {
			 try {
				 img.setImageBitmap(decodeUri(selectedImageUri, img.getWidth(), img.getHeight()));
			 } catch (FileNotFoundException e) {
				 e.printStackTrace();
				 Log.e(TAG, "HSelectImage, decodeUri() (decode bitmap error)");
			 }
		}
	}
	
	/**
	 * Returns null when EXIF cannot be read, or when the stream gives no size and the resolved
	 * file is missing or also gives none; throws FileNotFoundException when the resolver cannot
	 * open the URI. Otherwise it decodes with a sample size that brings the image near maxWidth by
	 * maxHeight, then rotates it by its EXIF orientation.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap decodeUri(Uri selectedImage, int maxWidth, int maxHeight) throws FileNotFoundException {
		Log.v(TAG, "decodeUri(), selectedImage: "+selectedImage);
		Bitmap bitmap = null;
		
		if (selectedImage!=null) {
			// decode size
		    BitmapFactory.Options o = new BitmapFactory.Options();
			
			File oFile = null;
			
			String selectedImagePath = getRealPathFromURI(selectedImage);
			Log.v(TAG, "real path: "+selectedImagePath);
			if (selectedImagePath!=null) {
				oFile = new File(selectedImagePath);
			}
			
			// checking photo size
			o.inJustDecodeBounds = true;
	        o.inPurgeable = true;
	        o.inInputShareable = true;
			// Only outWidth and outHeight are filled here, and no pixels are allocated; this pass
			// consumes the stream, so the full decode opens a new one.
			BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(selectedImage), null, o);
			Log.v(TAG, "decodeStream: "+o.outWidth+" x "+o.outHeight);
			
			if (o.outWidth<1 && o.outHeight<1) {
				if (oFile!=null) {
					// unsuccess? trying with File
					if (oFile.exists() && oFile.isFile()) {
						BitmapFactory.decodeFile(selectedImagePath, o);
						Log.v(TAG, "decodeFile: "+o.outWidth+" x "+o.outHeight);
						if (o.outWidth<1 && o.outHeight<1) {
							Log.e(TAG, "empty image!");
							return null;
						}
					} else {
						Log.e(TAG, "file not exist!");
						return null;
					}
				}
			}
			
			// checking exif
			int rotate = 0;
			if (oFile!=null && oFile.exists() && oFile.isFile()) {
				Log.v(TAG, "checking exif");
				try {
					ExifInterface exif = new ExifInterface(selectedImagePath);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					// Only pure rotations are mapped; flipped, transposed or unknown orientations
					// leave rotate at 0.
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
					    rotate = 270;
					    break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
					    break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
					    break;
					}
				} catch (IOException e) {
					Log.e(TAG, "EXIF IO Error");
					return null;
				}
			}
			
			// decode with pixels maximum
			if (maxHeight==0) maxHeight = 200;
			if (maxWidth==0) maxWidth = 200;
			int scale=1;
			
			// The larger rounded ratio is used: 3264 by 2448 into 200 by 200 gives width
			// round(16.32)=16 and height round(12.24)=12, so scale is 16. Because of the rounding,
			// a 250 pixel side against a 200 limit gives ratio 1 and is not shrunk.
			if (o.outHeight > maxHeight || o.outWidth > maxWidth) {
				int heightRatio = Math.round( (float) o.outHeight / (float) maxHeight );
			    int widthRatio = Math.round( (float) o.outWidth / (float) maxWidth );
			    scale = widthRatio>heightRatio ? widthRatio : heightRatio;
			}
			
		    Log.v(TAG, "set down scale: "+scale+", new size: "+Math.round((float)o.outWidth/(float)scale)+" x "+Math.round((float)o.outHeight/(float)scale));
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// BitmapFactory rounds inSampleSize down to a power of two, so 16 decodes at one
			// sixteenth but 12 only at one eighth.
			options.inSampleSize = scale;
			options.inDither = false;
	        options.inPurgeable = true;
	        options.inInputShareable = true;
	        options.inJustDecodeBounds = false;
			
			System.gc();
			bitmap = BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(selectedImage), null, options);
			if (bitmap!=null) {
				// The rotation creates a new bitmap; for 90 and 270 degrees width and height swap,
				// so a 204 by 153 decode becomes 153 by 204.
				if (rotate!=0) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					Log.v(TAG, "rotate: "+rotate+", size: "+w+" x "+h);
					Matrix matrix = new Matrix();
					matrix.preRotate(rotate);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Chooser row adapter that draws each app's icon to the left of its label; images must hold
	 * one drawable per item at the same position.
	 */
	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
		
	    private ArrayList<Drawable> images;
	
	    public ArrayAdapterWithIcon(Context context, List<String> items, ArrayList<Drawable> images) {
	        super(context, android.R.layout.select_dialog_item, items);
	        this.images = images;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = super.getView(position, convertView, parent);
	        final TextView textView = (TextView) view.findViewById(android.R.id.text1);
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	        
	        // setCompoundDrawables draws at the drawable's current bounds, so bounds are set on
	        // each bind; 40 dip is converted to pixels for the screen density.
	        images.get(position).setBounds(0, 0,
	        		(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics())),
	        		(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics()))
	        );
	        
	        
	        textView.setCompoundDrawables(images.get(position), null, null, null);
	        textView.setCompoundDrawablePadding((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics())));
	        
	        return view;
	    }
	
	}
	
	public void setOnCancelListener(OnCancelListener listener) {
		mOnCancelListener = listener;
	}
	
	/**
	 * Get a custom directory for storing temp files
	 * and create .nomedia file, if not exist.
	 * The directory lies under the app's data directory on external storage,
	 * or is the app cache directory, if external storage is not mounted.
	 *
	 * @param directory Sub-Directory name, {@link #DIR} if null or empty.
	 * @return			The directory.
	 */
	public File getDirectory(String directory) {
		if (directory==null || directory.equals("")) directory = DIR;
		
		File cacheDir;
		
		boolean externalStorageAvailable = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (externalStorageAvailable) {
			File sdDir = android.os.Environment.getExternalStorageDirectory();
			cacheDir=new File(sdDir+"/Android/data/"+ctx.getApplicationContext().getApplicationInfo().packageName, directory);
			
		} else {
			cacheDir=ctx.getApplicationContext().getCacheDir();
		}
		
		if (!cacheDir.exists()) cacheDir.mkdirs();
		
		HFilesystem.createNomediaFile(cacheDir.getAbsolutePath());
		
		return cacheDir;
	}
	
	/**
	 * Only plain files are deleted, keeping .nomedia and any subdirectories; if listFiles returns
	 * null, as for a missing directory, nothing happens.
	 */
	public void cleanTmp() {
		Log.v(TAG, "cleanTmp");
		if (directory!=null) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile() && !f.getName().equals(".nomedia")) {
						f.delete();
					}
				}
			}
		}
	}
}
