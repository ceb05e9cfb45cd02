/*
 * Finds which map markers lie in the visible region, folds nearby ones into counted groups, and
 * reports only the changes since the last run to a listener. cluster() cancels any running task
 * and starts a ClusterTask, whose background step fills visibleNums and group, and whose UI-thread
 * step compares them with oldVisibleNums and oldGroup. Removals are reported first, then
 * additions, then the full result, and the current maps are then copied into the old ones. Markers
 * are identified by their list index, so the list order must stay the same between runs.
 */
package net.zalsarix.util;

import android.location.Location;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;

public class MapClusterer {
	private static final String TAG = "MapClusterer";
	
	/**
	 * onRemove and onAdd receive a marker index, and onAdd's second value is that group's marker
	 * count; onRemove can arrive twice for one index in a run, once as a hidden marker and once as
	 * a changed group.
	 */
	public interface OnCluteredListener {
		public void onClustered(SparseBooleanArray visibleNums, SparseIntArray group);
		public void onCanceled();
		public void onAdd(int num, int markerNum);
		public void onRemove(int num);
	}
	
	private static final float GROUP_WIDTH = 20f;
	private ArrayList<HashMap<String, Object>> aList;
	private VisibleRegion region;
	private SparseBooleanArray visibleNums = new SparseBooleanArray();
	private SparseBooleanArray oldVisibleNums = new SparseBooleanArray();
	/**
	 * The key is the list index of the marker that founded a group; the value is how many visible
	 * markers are in it, the founder included.
	 */
	private SparseIntArray group = new SparseIntArray();
	private SparseIntArray oldGroup = new SparseIntArray();
	private double groupWidth;
	private OnCluteredListener mListener;
	private AsyncTask<Void, Void, Void> task;
	
	/**
	 * First nums of markers, that are contained in visible region, not hidden and not in group.
	 * @param aList Source with all markers.
	 * @param region Visible region, where user is looking in map.
	 * @param listener Listener, after actual list of markers, that should be displayed, are calculated.
	 */
	public void cluster(ArrayList<HashMap<String, Object>> aList, VisibleRegion region, MapClusterer.OnCluteredListener listener) {
		Log.v(TAG, "cluster");
		
		// The listener is replaced before the old task is cancelled, so that task's cancellation
		// is reported to the new listener.
		this.mListener = listener;
		if (task!=null && !task.isCancelled()) task.cancel(true);
		task = new ClusterTask(aList, region).execute();
	}
	
	public class ClusterTask extends AsyncTask<Void, Void, Void> {
		private static final String TAG = "ClusterTask";
		private final ArrayList<HashMap<String, Object>> taskList;
		private final VisibleRegion taskRegion;
		
		ClusterTask(ArrayList<HashMap<String, Object>> aList, VisibleRegion region) {
			taskList = aList;
			taskRegion = region;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Log.v(TAG, "doInBackground");
			
			// With a null or empty list or a null region nothing is recomputed, so visibleNums and
			// group keep their previous contents and the comparison finds no adds or removes.
			if (!isCancelled() && taskList!=null && taskRegion!=null && taskList.size()!=0) {
				aList = taskList;
				region = taskRegion;
				float[] distance = new float[1];
				Location.distanceBetween(
						region.latLngBounds.southwest.latitude,
						region.latLngBounds.southwest.longitude,
						region.latLngBounds.northeast.latitude,
						region.latLngBounds.northeast.longitude,
						distance);
				// The group radius is one twentieth of the region's southwest-to-northeast
				// diagonal, so a 10 km diagonal gives 500 m.
				groupWidth = distance[0]/GROUP_WIDTH;
				Log.v(TAG, "groupWidth: "+groupWidth+"m");
				saveVisibleNums();
				saveGroups();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (!isCancelled()) {
				// remove old markers
				removeOldVisibleNums();
				// remove old groups (marker counters)
				removeOldGroup();
				// add new numbers
				addNewItems();
				
				mListener.onClustered(visibleNums, group);
				// mark reported markers and groups as old for the next run
				oldVisibleNums.clear();
				for (int i=0; i<visibleNums.size(); i++) {
					oldVisibleNums.put(visibleNums.keyAt(i), visibleNums.valueAt(i));
				}
				oldGroup.clear();
				for (int i=0; i<group.size(); i++) {
					oldGroup.put(group.keyAt(i), group.valueAt(i));
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			Log.v(TAG, "onCancelled");
			super.onCancelled();
			mListener.onCanceled();
		}
	}
	
	private void saveVisibleNums() {
		visibleNums.clear();
		
		int i=0;
		// Each item needs "lat" and "lng" as numeric strings; a missing or non-numeric value
		// throws out of the task, since nothing here catches it.
		for (HashMap<String, Object> item : aList) {
			if (
					region.latLngBounds.contains(new LatLng(
						Double.parseDouble((String)item.get("lat")),
						Double.parseDouble((String)item.get("lng"))
					))
					&& !visibleNums.get(i)
					 )
			{
				visibleNums.put(i, true);
			}
			i++;
		}
	}
	
	/**
	 * Walks visible markers in ascending index order. A marker whose "show" is "0" joins the first
	 * group whose founder is closer than groupWidth, and any other marker founds its own group;
	 * distances are measured to the founder. With 500 m, markers 0, 3 and 5 at 0, 200 and 700 m
	 * from marker 0 give groups 0:2 and 5:1.
	 */
	private void saveGroups() {
		int size;
		
		// run through markers (groups) and check the distance between each other
		group.clear();
		// With nothing visible, no groups remain.
		if (visibleNums.size()<1) return;
		
		SparseArray<Double> lats = new SparseArray<Double>();
		SparseArray<Double> lngs = new SparseArray<Double>();
		float[] distance = new float[1];
		for (int i=0; i<visibleNums.size(); i++) {
			int num = visibleNums.keyAt(i);
			
			try {
				// get values that have been saved
				double lat = Double.parseDouble((String)aList.get(num).get("lat"));
				double lng = Double.parseDouble((String)aList.get(num).get("lng"));
				String show = (String) aList.get(num).get("show");
				boolean alone = true;
				
				if (show.equals("0")) {
					size = group.size();
					if (size>0) {
						for (int j=0; j<size; j++) {
							int groupNum = group.keyAt(j);
							// get group items
							Double groupLat = lats.get(groupNum);
							Double groupLng = lngs.get(groupNum);
							
							// check if parallel thread has already modified group items
							if (groupLat==null || groupLng==null) {
								Log.e(TAG, "group may by changed by another thread, break, return");
								return;
							}
							
							Location.distanceBetween(lat, lng, groupLat, groupLng, distance);
							if (distance[0]<groupWidth) {
								group.put(groupNum, group.get(groupNum)+1);
								alone = false;
								break;
							}
						}
					}
				}
				
				if (alone) {
					group.put(num, 1);
					lats.put(num, lat);
					lngs.put(num, lng);
				}
			} catch (Exception e) {
				Log.e(TAG, "error creating marker groups!");
				e.printStackTrace();
			}
		}
	}
	
	private void removeOldVisibleNums() {
		final int size = oldVisibleNums.size();
		if (size<1) return;
		
		for (int i=0; i<size; i++) {
			int num = oldVisibleNums.keyAt(i);
			
			if (!visibleNums.get(num)) {
				mListener.onRemove(num);
			}
		}
	}
	
	/**
	 * Removes old groups that are gone or whose marker count has changed
	 */
	private void removeOldGroup() {
		final int size = oldGroup.size();
		if (size<1) return;
		
		int num;
		for (int i=0; i<size; i++) {
			num = oldGroup.keyAt(i);
			
			// A missing key reads as 0, so a group that vanished or changed its count is removed
			// here; if it still exists, addNewItems adds it again with its new count.
			if (group.get(num)!=oldGroup.get(num)) {
				mListener.onRemove(num);
			}
		}
	}
	
	private void addNewItems() {
		Log.v(TAG, "addNewItems");
		final int size = group.size();
		if (size<1) return;
		
		int num, count;
		for (int i=0; i<size; i++) {
			num = group.keyAt(i);
			count = group.valueAt(i);
			
			if (
					count>0 &&
					count!=oldGroup.get(num)
					)
			{
				mListener.onAdd(num, count);
			}
		}
	}
}
