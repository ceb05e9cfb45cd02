/*
 * Carries the inputs for one image request together: an application context, a Handler, a
 * requested resolution string, BitmapFactory decode options, a scale-only flag and a target width
 * and height. All are set once in the constructor and only read afterwards.
 */
package elnevo.interred.de.apppublishing.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

public class BlurryImageRequestObject {

	private String requestedResolution;
	private BitmapFactory.Options options;
	private boolean scaleOnly;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isScaleOnly() {
		return scaleOnly;
	}

	public Handler getHandler() {
		return handler;
	}

	public BitmapFactory.Options getOptions() {
		return options;
	}

	public String getRequestedResolution() {
		return requestedResolution;
	}

	private Handler handler;

	private int width;
	private int height;

	public Context getApplicationContext() {
		return applicationContext;
	}

	private Context applicationContext;

	/**
	 * The options object is stored by reference, so changes the caller makes to it later are
	 * visible through getOptions.
	 */
	public BlurryImageRequestObject(Context applicationContext, Handler handler, String requestedResolution, BitmapFactory.Options options, boolean scaleOnly, int width, int height) {
		this.requestedResolution = requestedResolution;
		this.options = options;
		this.scaleOnly = scaleOnly;
		this.handler = handler;
		this.width = width;
		this.height = height;
		this.applicationContext = applicationContext;
	}
}
