/*
 * Fetches a permission list from a remote endpoint on a background thread and hands it to a
 * Handler. doInBackground sends the stored request map with the request and collects each entry of
 * the reply's "permissions" array. When the reply has "remaining_subscription_days", it appends
 * that value as one more entry. onPostExecute wraps the list in a Message, and failures at any
 * step just yield fewer or no entries.
 */
package elnevo.interred.de.apppublishing.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPermissionFetcher extends AsyncTask<Object, Object, ArrayList<String>> {
    private String mUrl;
    private String preferredRequestMethod;
    private HashMap<String, String> outputPayload;
    private Handler handler;

    public AsyncPermissionFetcher(String mUrl, String preferredRequestMethod, HashMap<String, String> outpayload, Handler mHandler){
        this.mUrl = mUrl;
        this.preferredRequestMethod = preferredRequestMethod;
        // The caller's map is copied here, so later changes to it do not affect this request.
        outputPayload = new HashMap<>(outpayload);
        handler = mHandler;
    }

    @Override
    protected ArrayList<String> doInBackground(Object... objects) {
        ArrayList<String> responseArray = new ArrayList<>();
        // Starts as "" so the equality check below still works when the request throws; an empty
        // payload skips parsing and returns an empty list.
        String payload = "";
        try {
            payload = NetworkUtils.loadJsonFromRemote(mUrl, preferredRequestMethod, false, outputPayload);
        }catch (ServerErrorException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(!payload.equals("")){
            JSONObject payloadObject = null;
            try {
                payloadObject = new JSONObject(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(payloadObject != null){
                if(payloadObject.has("permissions")){
                    JSONArray permissionsList = null;
                    try {
                        permissionsList = payloadObject.getJSONArray("permissions");
                    } catch (JSONException e) {
                    }
                    if(permissionsList != null){
                        for(int i = 0; i < permissionsList.length(); i++){
                            try {
                                // An element that fails to read is skipped, so the list can be
                                // shorter than the JSON array.
                                responseArray.add(permissionsList.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if(payloadObject.has("remaining_subscription_days")){
                    String remainingDays = null;
                    try {
                        remainingDays = payloadObject.getString("remaining_subscription_days");
                    } catch (JSONException e) {
                    }
                    if(remainingDays != null){
                        // This pair is encoded as text in the same list as the permissions; for
                        // example, a value of 30 adds "remaining_subscription_days=30" after the
                        // permission names.
                        responseArray.add("remaining_subscription_days"+"="+remainingDays);
                    }
                }
            }
        }
        return responseArray;
    }

    @Override
    protected void onPostExecute(ArrayList<String> payload) {
        if(handler != null){
            // The message's what stays 0; the receiver reads the list from the bundle key "data",
            // stored as Serializable since ArrayList supports it.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putSerializable("data", payload);
            msg.setData(data);
            handler.sendMessage(msg);
        }
        super.onPostExecute(payload);
    }
}
