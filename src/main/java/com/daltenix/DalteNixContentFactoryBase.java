/*
 * Holds one static factory that createContent delegates to; setFactory must be called first,
 * because createContent calls through mFactory without checking it.
 */
package com.daltenix;

import org.json.JSONObject;

public abstract class DalteNixContentFactoryBase {
	public int mContentsVersion = 1;
	static DalteNixContentFactoryBase mFactory;
	
	protected abstract DalteNixContentBase contentFromJSONObject(JSONObject serialisedContent) throws CraftARSDKException ;
	
	public static void setFactory(DalteNixContentFactoryBase value) {
		mFactory = value;
	}
	
	static DalteNixContentBase createContent(JSONObject contentJSON) throws CraftARSDKException{
		return mFactory.contentFromJSONObject(contentJSON);
	}
}
