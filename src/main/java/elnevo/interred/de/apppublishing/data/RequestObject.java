/*
 * Describes one server request: URL, HTTP method, string parameters and two request-kind flags.
 * After construction, callers set the kind and call buildRequestParameter, which encodes device,
 * OS and request kind as JSON under the "data" parameter.
 */
package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diese Klasse enthält alle wichtigen Daten um einen Server Request abzufeuern.
 */
public class RequestObject implements Serializable{

	private HashMap<String, String> requestParameters;
	
	private String url;
	private String requestMethod;
	/**
	 * Independent of headerRequestType: setRequestType changes only this int, while the JSON
	 * response_type follows headerRequestType alone.
	 */
	private int requestType;
	private String headerRequestType = "data";
	private boolean forceUpdate = false;

	public static final int REQUEST_TYPE_CHECKSUM = 0;
	public static final int REQUEST_TYPE_DATA = 1;
	
	public RequestObject(String url, String requestMethod){
		
		// The match is exact and case-sensitive, so "post" throws IllegalArgumentException, and a
		// null method throws NullPointerException from equals.
		if(requestMethod.equals("POST") || requestMethod.equals("GET")){
			this.url = url;
			this.requestMethod = requestMethod;
			this.requestParameters = new HashMap<>();
			requestType = REQUEST_TYPE_DATA;
		} else{
			throw new IllegalArgumentException();
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRequestType(int requestType){
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}

	public HashMap<String, String> getRequestParameters(){
		return this.requestParameters;
	}
	
	public void addRequestParameter(String key, String parameter){
		requestParameters.put(key, parameter);
	}
	
	public String getRequestMethod(){
		return requestMethod;
	}

	/**
	 * Call setRequestToChecksumRequest first if a checksum request is wanted, because the kind is
	 * read at build time. Rebuilding replaces the earlier "data" value. If JSON building fails,
	 * the stack trace is printed and no parameter is added.
	 */
	public void buildRequestParameter(){
		String json = null;

		try {
			json = buildJsonRequestString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(json != null) {
			addRequestParameter("data", json);
		}
	}

	public void forceUpdate(){
		forceUpdate = true;
	}

	public boolean shouldForceUpdate(){
		return forceUpdate;
	}

	/**
	 * Produces
	 * {"header":{"device":{type,app_time},"os":{version,type,sdk_version},"app_version"},"data":{"response_type"}}.
	 * Here app_time is the current epoch milliseconds as a string.
	 */
	private String buildJsonRequestString() throws JSONException{
		JSONObject topobject = new JSONObject();

		JSONObject header = new JSONObject();
		JSONObject device = new JSONObject();
		JSONObject os = new JSONObject();
		JSONObject data = new JSONObject();

		String osVersion	= android.os.Build.VERSION.RELEASE;
		String model 		= android.os.Build.MODEL;
		String app_time 	= System.currentTimeMillis() + "";
		String response_type = "";

		if(isChecksumRequest()){
			response_type = "checksum";
		} else {
			response_type = "data";
		}

		data.put("response_type", response_type);
		os.put("version", osVersion);
		os.put("type", "android");
		os.put("sdk_version", android.os.Build.VERSION.SDK_INT);
		device.put("type", model);
		device.put("app_time", app_time);
		header.put("device", device);
		header.put("os", os);
		header.put("app_version", "101.201905211730");

		topobject.put("header", header);
		topobject.put("data", data);

		return topobject.toString();
	}

	public void setRequestToChecksumRequest(){
		this.headerRequestType = "checksum";
	}

	public boolean isChecksumRequest(){
		return this.headerRequestType != null && this.headerRequestType.equals("checksum");
	}

}
