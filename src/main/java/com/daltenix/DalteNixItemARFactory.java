/*
 * Builds an item from its JSON: an AR item when "trackable" is true, otherwise a plain item.
 * Setting the auto-instantiate flag to false before items are built skips building AR contents at
 * creation.
 */
package com.daltenix;

import org.json.JSONException;
import org.json.JSONObject;

public class DalteNixItemARFactory extends DalteNixItemFactory {
	private boolean instantiateARContents = true;
		
	public void setAutoInstantiateARContents(boolean instantiateARContents) {
		this.instantiateARContents = instantiateARContents;
	}
	
	public boolean getAutoInstantiateARContents() {
		return instantiateARContents;
	}
	
	@Override
	protected DalteNixItem getItem(DalteNixCollection collection, JSONObject jsonItem) {
        boolean trackable = false;
        // A missing or non-boolean "trackable" leaves the item non-trackable and builds a plain
        // DalteNixItem.
        try {
            trackable = jsonItem.getBoolean("trackable");
        } catch (JSONException e) {}

        DalteNixItem item;
        if(trackable) {
        	item = new DalteNixItemAR(collection, jsonItem);
        	// If this is off, the item keeps only the raw "content" JSON until instantiateContents
        	// is called on it later.
        	if(instantiateARContents) {
        		((DalteNixItemAR)item).instantiateContents();
        	}
        } else {
        	item = new DalteNixItem(collection, jsonItem);
        }
		return item;
	}
}
