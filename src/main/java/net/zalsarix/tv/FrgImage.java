/*
 * Shows one gallery page: the image of the item at a given position in the ActGallery data.
 * newInstance stores the position in the fragment arguments, and onCreate reads it back.
 * onCreateView inflates the page, starts a spinning loading indicator and routes image clicks to
 * the activity. onActivityCreated then loads the item's image, either by decoding a local file in
 * offline mode or through the activity's ImageFetcher. onDestroy cancels any pending load.
 */
package net.zalsarix.tv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.imgcache.ImageFetcher;
import com.google.imgcache.ImageWorker;

import java.util.HashMap;

public class FrgImage extends Fragment implements View.OnClickListener {

	protected ImageView ivImage;
	protected TextView tvTitle, tvDesc;
	/**
	 * Index into the ActGallery data. It comes from the "num" argument and is 0 when the fragment
	 * has no arguments.
	 */
	protected int iNum;
	protected boolean bIsLabelVisible = true;
	protected HashMap<String, Object> hmItem;
	protected ImageFetcher mImageFetcher;

	/**
	 * The position goes into the arguments Bundle rather than a field, because the framework
	 * restores arguments when it re-creates the fragment.
	 */
	static FrgImage newInstance(int position) {
		FrgImage f = new FrgImage();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", position);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iNum = getArguments() != null ? getArguments().getInt("num") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View holder = inflater.inflate(R.layout.gallery_item, container, false);

		ImageView loading = (ImageView) holder.findViewById(R.id.loading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.rotate);
		loading.startAnimation(loadingAnimation);

		ivImage = (ImageView) holder.findViewById(R.id.image);

		ivImage.setOnClickListener(this);

		return holder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assumes the host is an ActGallery. The returned item must contain an "img_uri" String.
		hmItem = ((ActGallery) getActivity()).getData(iNum);

		String uri = (String) hmItem.get("img_uri");

		// An empty uri leaves the image view without an image.
		if (uri.length() > 0) {

			if (App.offlineOn) {
				// offline uris carry a "file://" prefix
				Bitmap bmp = BitmapFactory.decodeFile(uri.substring(7));
				if (bmp != null)
					ivImage.setImageBitmap(bmp);
			} else {

				if (ActGallery.class.isInstance(getActivity())) {

					// Online uris are relative, so the media host string resource is prepended.
					uri = getString(R.string.zx_media_host) + uri;
					mImageFetcher = ((ActGallery) getActivity())
							.getImageFetcher();
					mImageFetcher.loadImage(uri, ivImage);

				}

			}

		}
	}

	@Override
	public void onClick(View v) {
		((ActGallery) getActivity()).animateText();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ivImage != null) {
			// Cancels any load still targeting this view and drops the bitmap reference so the
			// page does not keep it.
			ImageWorker.cancelWork(ivImage);
			ivImage.setImageDrawable(null);
		}
	}
}
