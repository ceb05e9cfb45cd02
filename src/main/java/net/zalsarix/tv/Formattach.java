/*
 * Keeps named form attachments for one content fragment, either images picked by the user or
 * snapshots of the device location, and turns them into post fields and files. Calls from the page
 * arrive through formattach(), which dispatches unset, get or set by operation and type. Setting a
 * location builds its item at once and returns it. Setting an image only opens the picker and
 * returns "no-reply"; the item is built later in onActivityResult, which stores it and replies
 * through the fragment's formattachReply. At submit time getFormFields lists the fields and file()
 * produces the resized image.
 */
package net.zalsarix.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.HLocation;
import net.zalsarix.util.HSelectImage;
import net.zalsarix.util.Log;

import org.json.JSONException;

/**
 * neg.formattach() functionality class
 */
public class Formattach {
	private static final String TAG = "Formattach";

	// actual data holder - name => item:
	// img-example: array(type, _uri, result, param)
	//  - result = array(preview: base64 encoded preview image)
	//  - send   = array(w, h) -> file will be processed with this size (default 800x600)
	// geolocuser-example: array(type, result, param)
	//  - result = array(lat, lng, accuracy)
	private HashMap<String,Object> data;

	private FrgContentBase frg = null;
	/**
	 * Picker from the latest img request; file() and cleanTmp reuse it, so both rely on an image
	 * having been requested before.
	 */
	private HSelectImage imageSelect;
	/**
	 * Name and param of the pending image request, read back in onActivityResult; a second img
	 * call before the result arrives overwrites them.
	 */
	private String img_name;
	private HashMap<String, Object> img_param;


	/**
	 * constructor, set params
	 *
	 * @param p_frg for call back
	 */
	public Formattach(FrgContentBase p_frg){
		Log.v(TAG, "Formattach construct");
		this.frg = p_frg;

		this.data = new HashMap<String, Object>();
	}


	/**
	 * formattach() by:
	 * - in: array ..param.. (e.g. "type"=>"img", "operation"=>"set", "name"=>"tag", "param"=>...)
	 * - out: item, data or null
	 */
	public Object formattach(HashMap<String,Object> param){
		Log.v(TAG, "formattach, param: " + param);
		Object res = null;

		// The "operation" value must be present, because equals is called on it; "type" is only
		// read for set.
		String type      = (String) param.get("type");
		String operation = (String) param.get("operation");
		String name      = (String) param.get("name");
		Object oparam    = param.get("param");

		if(operation.equals("unset")){ // unset all/one item

			res =  this.unset(name);
		}
		else if(operation.equals("get")){ // return all/one item

			res = this.get(name);
		}
		else {
			// A set with any type other than geolocuser or img falls through to the log line and
			// returns null.
			if(operation.equals("set")){

				if(type.equals("geolocuser")){
					// get geo-location

					return this.geolocuser(name, oparam);
				}
				else if(type.equals("img")){
					// mime-type image

					return this.img(name, (HashMap<String,Object>) param.get("param"));
				}
			}
			Log.v(TAG, "formattach, unsupported operation");
		}

		return res;
	}


	/**
	 * return data or item if name is filled
	 */
	public Object get(String name){
		Log.v(TAG, "get: " + name);

		// A null or empty name returns the live map itself, not a single item.
		if(name == null || name.equals("")){ return this.data; }
		else{ return this.data.get(name); }
	}


	/**
	 * delete/unset whole data or item if name is filled
	 * @param name
	 */
	private Object unset(String name){
		Log.v(TAG, "unset: " + name);

		// Clearing everything swaps in a new map, so a map returned earlier by get("") keeps its
		// old entries.
		if(name == null || name.equals("")){ this.data = new HashMap<String, Object>(); }
		else{
			if(this.data.containsKey(name)){
				this.data.remove(name);
			}
		}

		// Always null, so the caller replies null to the page.
		return null;
	}


	/**
	 * select image
	 * @param name
	 * @param param {preview: [w,h](default 100,100)}
	 */
	private Object img(String name, HashMap<String,Object> param){

		// Kept for onActivityResult, which has no other way to learn the target name and its
		// preview and send sizes.
		this.img_name = name;
		this.img_param = param;

		this.imageSelect = new HSelectImage(this.frg);
		this.imageSelect.setOnCancelListener(new HSelectImage.OnCancelListener() {

			public void onCancel() {
				Log.v(TAG, "onCancel");

				if(frg != null){ frg.formattachReply(null);	}
			}

		});
		this.imageSelect.open();

		// This marker tells FrgContentBase.formattach to skip its immediate reply; the real reply
		// comes later from onActivityResult or onCancel.
		return "no-reply";
	}


	/**
	 * onActivityResult */
	public void onActivityResult(int requestCode, int resultCode, Intent data_i) {
		Log.v(TAG, "onActivityResult, requestCode: "+ requestCode +", resultCode: "+ resultCode +", data: "+ data_i);

		// Results with other request codes are ignored and no reply is sent.
		if (requestCode == HSelectImage.PICTURE_CAM_CODE || requestCode == HSelectImage.PICTURE_GAL_CODE) {

			// A non-OK result, or a result with no picker, falls to the null reply below.
			if (resultCode == Activity.RESULT_OK && this.imageSelect != null) {

				Uri selectedImageUri = this.imageSelect.onActivityResult(requestCode, resultCode, data_i);

				if(selectedImageUri == null){
					Log.v(TAG, "no picture, selectedImageUri==null");

					if(this.frg != null){ this.frg.formattachReply(null); }
					return;
				}

				// prepare preview
				int preview_w = 100, preview_h = 100;
				// Preview sizes come as strings, so {"w":"200","h":"150"} gives a 200x150 preview;
				// without "preview" it stays 100x100.
				HashMap<String,String> preview = this.img_param != null ? (HashMap<String, String>) this.img_param.get("preview") : null;
				if(preview != null){
					preview_w = Integer.parseInt(preview.get("w"));
					preview_h = Integer.parseInt(preview.get("h"));
				}

				// md-item: {type, _uri, result{preview}}
				HashMap<String,Object> item = new HashMap<String, Object>();
				item.put("type", "img");
				item.put("_uri", selectedImageUri.toString());

				HashMap<String,String> result = new HashMap<String, String>();
				result.put("preview", this.imageSelect.imageToBase64(selectedImageUri, preview_w, preview_h));
				item.put("result", result);

				// The request param is stored with the item so file() can later read its "send"
				// size.
				if(this.img_param != null){ item.put("param", this.img_param); }

				// set for na-data
				this.data.put(this.img_name, item);
				Log.v(TAG, "item: " + this.get(img_name));


				// reply na:
				if(this.frg != null){
					Object img_item_json = null;
					// If the JSON conversion fails, the page is still answered, with null.
					try { img_item_json = HJSONfunctions.toJSON(this.get(this.img_name)); }
					catch (JSONException e) { Log.e(TAG, "JSONException"); e.printStackTrace(); }
					this.frg.formattachReply(img_item_json);
				}
				return;
			}

			// null for "cancel"
			if(this.frg != null){
				this.frg.formattachReply(null);
			}
		}
	}


	/**
	 * get geo-location
	 * @param name
	 * @param param
	 */
	private Object geolocuser(String name, Object param){
		Log.v(TAG, "geolocuser: " + name + ": " + param);

		// create md-item: {type, result{}}
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put("type", "geolocuser");
		HashMap<String,String> result = new HashMap<String, String>();

		// The values are read when this runs, so an item holds the location from the moment it was
		// set.
		result.put("lat",      HLocation.getLat());
		result.put("lng",      HLocation.getLng());
		result.put("accuracy", HLocation.getAccuracy());
		item.put("result", result);

		if(param != null){ item.put("param", param); }

		// An existing item with the same name is replaced.
		this.data.put(name, item);

		return item;
	}






	/**
	 * get form array, for postdata
	 */
	public HashMap<String, Object> getFormFields(){
		Log.v(TAG, "getFormFields");

		HashMap<String, Object> fields = new HashMap<String, Object>();
		Set<Map.Entry<String,Object>> set = this.data.entrySet();
		Iterator<Map.Entry<String,Object>> i = set.iterator();
		while(i.hasNext()) {
			Map.Entry<String,Object> me = i.next();
			// Every stored value must be a map with a "type" entry; any type other than img or
			// geolocuser adds no field.
			HashMap<String, Object> md_item = (HashMap<String, Object>) me.getValue();
			HashMap<String, Object> result = (HashMap<String, Object>) md_item.get("result");

			// type is file:
			if( md_item.get("type").equals("img") ){
				HashMap<String, Object> filesTmp = new HashMap<String, Object>();
				filesTmp.put("type", "file");
				fields.put(me.getKey(), filesTmp);
			}

			// geolocuser (location)
			else if(md_item.get("type").equals("geolocuser")){
				String key = me.getKey();
				// geolocuser is called again, so the location is read afresh at submit time and
				// the stored item is replaced with the new values.
				HashMap<String, Object> loc = (HashMap<String, Object>) ((HashMap<String, Object>) geolocuser(key, md_item.get("param")))
						.get("result");

				HashMap<String, Object> tmp_lat = new HashMap<String, Object>();
				tmp_lat.put("type", "field");
				tmp_lat.put("value", loc.get("lat"));
				// For the key "pos" this adds "pos[lat]", "pos[lng]" and "pos[accuracy]", each as
				// {type: field, value}.
				fields.put(key+"[lat]", tmp_lat);

				HashMap<String, Object> tmp_lng = new HashMap<String, Object>();
				tmp_lng.put("type", "field");
				tmp_lng.put("value", loc.get("lng"));
				fields.put(key+"[lng]", tmp_lng);

				HashMap<String, Object> tmp_acc = new HashMap<String, Object>();
				tmp_acc.put("type", "field");
				tmp_acc.put("value", loc.get("accuracy"));
				fields.put(key+"[accuracy]", tmp_acc);
			}
		}

		return fields;
	}


	/**
	 * return image file object
	 */
	public File file(String name){
		HashMap<String, Object> md_item = (HashMap<String, Object>) this.data.get(name);


		// image create file
		if(md_item.get("type").equals("img")){
			// Default send size is 800x600; a param of send {"w":"1024","h":"768"} gives 1024x768.
			int w = 800, h = 600;
			String _uri = (String) md_item.get("_uri");

			HashMap<String,Object> img_p = (HashMap<String, Object>) md_item.get("param");
			HashMap<String,String> send = img_p != null ? (HashMap<String, String>) img_p.get("send") : null;
			if(send != null){
				w = Integer.parseInt(send.get("w"));
				h = Integer.parseInt(send.get("h"));
			}
			// Uses the picker from the most recent img request to produce the processed file.
			String file = this.imageSelect.processedImage(Uri.parse(_uri), w, h);

			// Returns null when processing gives no path, and also for non-image items.
			if(file != null) { return new File(file); }
		}

		return null;
	}


	/**
	 * clean files in tmp dir
	 */
	public void cleanTmp(){
		Log.v(TAG, "cleanTmp");

		if(this.imageSelect != null){ this.imageSelect.cleanTmp(); }
	}
}
