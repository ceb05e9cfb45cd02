/*
 * Holds per-item metadata: keywords, badges, access groups, region names and ids, and layout
 * positions. Each collection is created only on its first add. Keywords, access groups and region
 * names skip values already present, using a linear contains scan. Badges and region ids keep
 * duplicates.
 */
package elnevo.interred.de.apppublishing.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public class DataObjectMetaRefactored extends BaseDataObjectMetaRefactored {

	private ArrayList<String> keywords;
	private ArrayList<HashMap<String, HashMap<String, String>>> badges;
	private ArrayList<String> access_groups;
	private ArrayList<String> region_names;
	private HashMap<String, String> layoutPositions;
	private ArrayList<String> region_ids;

	public void addKeyword(@NonNull String keyword){
		if(this.keywords == null){
			this.keywords = new ArrayList<>();
		}

		if(!this.keywords.contains(keyword)){
			this.keywords.add(keyword);
		}
	}

	public void addBadge(@NonNull HashMap<String, HashMap<String, String>> badge){
		if(this.badges == null){
			this.badges = new ArrayList<>();
 		}

		this.badges.add(badge);
	}

	@NonNull
	public ArrayList<HashMap<String, HashMap<String, String>>> getBadges() {
		// Unlike the other getters, this one creates and keeps an empty list, so callers never
		// receive null.
		if(this.badges == null){
			this.badges = new ArrayList<>();
		}

		return badges;
	}

	/**
	 * Returns null, not an empty list, until addKeyword has run once; the same holds for
	 * getAccess_Groups and getRegion_ids.
	 */
	@Nullable
	public ArrayList<String> getKeywords(){
		return this.keywords;
	}

	public void addAccess_Group(@NonNull String access_group) {
		if(this.access_groups == null){
			this.access_groups = new ArrayList<>();
		}

		if(!this.access_groups.contains(access_group)){
			this.access_groups.add(access_group);
		}
	}

	@Nullable
	public ArrayList<String> getAccess_Groups(){
		return this.access_groups;
	}

	public void addRegion_name(@NonNull String region_name) {
		if(this.region_names == null){
			this.region_names = new ArrayList<>();
		}

		if(!this.region_names.contains(region_name)){
			this.region_names.add(region_name);
		}
	}

	public void addLayoutPosition(@NonNull String key, @NonNull String position){
		if(this.layoutPositions == null){
			this.layoutPositions = new HashMap<>();
		}

		this.layoutPositions.put(key, position);
	}


	@Nullable
	public String getLayoutPosition(@NonNull String key){
		// Gives an empty string when no position was ever added. Once the map exists, an unknown
		// key gives null instead.
		return this.layoutPositions != null ? this.layoutPositions.get(key) : "";
	}

	/**
	 * True only after at least one addLayoutPosition call.
	 */
	public boolean hasLayoutParams(){
		return this.layoutPositions != null && this.layoutPositions.size() > 0;
	}

	public void addRegion_id(@NonNull String region_id) {
		if(this.region_ids == null){
			this.region_ids = new ArrayList<>();
		}

		this.region_ids.add(region_id);
	}

	@Nullable
	public ArrayList<String> getRegion_ids(){
		return this.region_ids;
	}
}
