/*
 * Lays the thumb list out as list rows of equal square image views, with the column count chosen
 * from the screen width. A flat position is row * columns + column. Each thumb loads through the
 * shared ImageFetcher, and a tap starts ActGallery with that flat position. Run calculateGrid
 * again after a width change and before rows are bound again.
 */
package net.zalsarix.tv;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.imgcache.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The thumb grid of FrgThumb as list rows: each row holds as many square thumbs (img_thumb) as fit
 * the screen width. A tap opens the gallery (ActGallery) at that image.
 */
public class AdpThumb extends BaseAdapter {

	private final Context ctx;
	private final ImageFetcher fetcher;
	private ArrayList<HashMap<String, Object>> data;
	private int columns;
	private int thumbSize;

	public AdpThumb(Context ctx, ArrayList<HashMap<String, Object>> data, ImageFetcher fetcher) {
		this.ctx = ctx;
		this.data = data;
		this.fetcher = fetcher;
		calculateGrid();
	}

	/** Columns and thumb size for the current screen width. */
	public void calculateGrid() {
		int width = ctx.getResources().getDisplayMetrics().widthPixels;
		int wanted = ctx.getResources().getDimensionPixelSize(R.dimen.zx_thumb_size);
		// The Math.max guards avoid a divide by zero and a zero column count. For example, a width
		// of 1080 and a wanted size of 250 give 4 columns, and thumbSize is widened to 270 to fill
		// the row.
		columns = Math.max(1, width / Math.max(1, wanted));
		thumbSize = width / columns;
	}

	/** Width of the grid's rows. */
	public int getHolderWidth() {
		// Integer division can leave this a few pixels under the screen width, e.g. 1000 / 3 gives
		// 3 * 333 = 999.
		return columns * thumbSize;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data != null ? data : new ArrayList<HashMap<String, Object>>();
	}

	@Override
	public int getCount() {
		// Ceiling division: 10 items in 4 columns give 3 rows, the last holding 2 thumbs.
		return (data.size() + columns - 1) / columns;
	}

	@Override
	public Object getItem(int row) {
		// Returns only the row's first item.
		return data.get(row * columns);
	}

	@Override
	public long getItemId(int row) {
		return row;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout holder = (LinearLayout) convertView;
		// A recycled row is rebuilt when its child count no longer matches the columns, e.g. after
		// calculateGrid ran for a new width.
		if (holder == null || holder.getChildCount() != columns) {
			holder = new LinearLayout(ctx);
			holder.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < columns; i++) {
				ImageView image = new ImageView(ctx);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.addView(image, new LinearLayout.LayoutParams(thumbSize, thumbSize));
			}
		}
		for (int i = 0; i < columns; i++) {
			final int position = row * columns + i;
			ImageView image = (ImageView) holder.getChildAt(i);
			if (position >= data.size()) {
				// Slots past the list's end in the last row keep their space but are hidden, and
				// they lose the tap handler left from an earlier row.
				image.setVisibility(View.INVISIBLE);
				image.setOnClickListener(null);
				continue;
			}
			image.setVisibility(View.VISIBLE);
			Object thumb = data.get(position).get("img_thumb");
			if (thumb instanceof String && fetcher != null) {
				fetcher.loadImage(App.buildUri((String) thumb), image);
			}
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ctx, ActGallery.class);
					// The flat index, which ActGallery uses to pick its start page.
					intent.putExtra("position", position);
					ctx.startActivity(intent);
				}
			});
		}
		return holder;
	}
}
