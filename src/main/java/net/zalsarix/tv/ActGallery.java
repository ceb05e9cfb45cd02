/*
 * Shows full-screen pages over the thumb list held statically by FrgThumb, starting at the
 * intent's "position" and keeping the caption in step with the selected page. FrgImage builds each
 * page from its index alone. getData and getImageFetcher expose the list and the single fetcher to
 * other code, so both are set before the adapter is attached. The fetcher's work is paused while
 * the activity is paused, and its cache is closed on destroy.
 */
package net.zalsarix.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.imgcache.ImageCache;
import com.google.imgcache.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen pages of the images of the last thumb page (FrgThumb.thumbList), opened at extra
 * "position". A tap on an image shows or hides the caption.
 */
public class ActGallery extends FragmentActivity {

	private ArrayList<HashMap<String, Object>> items;
	private ImageFetcher mImageFetcher;
	private TextView caption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gallery);
		// The fallback to an empty list gives zero pages, and showCaption returns early when no
		// thumb page was loaded. The list is shared, not copied.
		items = FrgThumb.thumbList != null ? FrgThumb.thumbList : new ArrayList<HashMap<String, Object>>();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "imgcache");
		cacheParams.setMemCacheSizePercent(0.25f);
		// The longer screen side, e.g. 1920 for a 1080x1920 display, is the size passed to the
		// fetcher, so it does not depend on orientation.
		int size = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		mImageFetcher = new ImageFetcher(this, size);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		caption = (TextView) findViewById(R.id.caption);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) { return FrgImage.newInstance(position); }

			@Override
			public int getCount() { return items.size(); }
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) { showCaption(position); }
		});
		int position = getIntent().getIntExtra("position", 0);
		// ViewPager clamps an out-of-range position, while showCaption ignores it.
		pager.setCurrentItem(position, false);
		// onPageSelected does not fire when the target is already the current page 0, so the
		// caption is set directly here.
		showCaption(position);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets running image tasks end early while the screen is hidden; onResume clears the flag
		// again.
		mImageFetcher.setExitTasksEarly(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	public HashMap<String, Object> getData(int position) {
		return items.get(position);
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/** Shows or hides the caption. */
	public void animateText() {
		caption.setVisibility(caption.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void showCaption(int position) {
		if (position < 0 || position >= items.size()) return;
		Object title = items.get(position).get("title");
		// Puts the thumb page's title and the image's title on separate lines. When the page title
		// is missing, trim drops the leading newline, e.g. null and "Sunset" give "Sunset".
		String text = (FrgThumb.sTitle != null ? FrgThumb.sTitle : "") + (title != null ? "\n" + title : "");
		caption.setText(text.trim());
	}
}
