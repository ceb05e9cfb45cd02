/*
 * Keeps one shared factory in a static field, and createItem sends every item build to that
 * factory's getItem, so a subclass that overrides getItem changes the item type built.
 */
package com.daltenix;

import org.json.JSONObject;

public class DalteNixItemFactory {
	static DalteNixItemFactory mFactory;
	
	public static DalteNixItemFactory getFactory() {
        return mFactory;
    }
    
    public static void setFactory(DalteNixItemFactory factory) {
        mFactory = factory;
    }
	
    /**
     * setFactory must run first, because mFactory starts as null.
     */
    static DalteNixItem createItem(DalteNixCollection collection, JSONObject jsonItem) {
		return mFactory.getItem(collection, jsonItem);
	}
	
	protected DalteNixItem getItem(DalteNixCollection collection, JSONObject jsonItem) {
		DalteNixItem newItem = new DalteNixItem(collection, jsonItem);
		return newItem;
	}
}
