/*
 * Fetches a remote JSON configuration on a background thread and reports the outcome to the
 * supplied Handler as CONFIG_SUCCESS or CONFIG_ERROR. Errors are sent from doInBackground as soon
 * as they are caught. Success is sent from onPostExecute, and only when a payload string came
 * back.
 */
package elnevo.interred.de.apppublishing.tasks;

import android.os.Bundle;
import android.os.Handler;

import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;

import java.io.IOException;

public class AsyncConfigLoaderTask extends BaseAsyncTask<String, String, String>{
    public static final int CONFIG_SUCCESS = 0;
    public static final int CONFIG_ERROR = 1;

    public AsyncConfigLoaderTask(Handler mHandler) {
        super(mHandler);
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL and params[1] the request method handed to loadJsonFromRemote; any
        // further entries are ignored.
        if(params.length < 2){
            throw new IllegalArgumentException("params must be 2!");
        }
        String payload = null;
        try {
            payload = NetworkUtils.loadJsonFromRemote(params[0], params[1], false);
        } catch (IOException e) {
            sendMessage(CONFIG_ERROR);
        }catch (ServerErrorException he){
            Bundle errorBundle = null;
            // A positive server code travels in the bundle under "CONFIG_ERROR"; a zero or
            // negative code produces a bare error message with no bundle.
            if(he.getRequestCode() > 0){
                errorBundle = new Bundle();
                errorBundle.putInt("CONFIG_ERROR", he.getRequestCode());
            }
            if(errorBundle != null) {
                sendMessage(CONFIG_ERROR, errorBundle);
            }else{
                sendMessage(CONFIG_ERROR);
            }
        }
        return payload;
    }

    @Override
    protected void onPostExecute(String s) {
        if(s != null){
            Bundle bundle = new Bundle();
            bundle.putString("CONFIG_PAYLOAD", s);
            sendMessage(CONFIG_SUCCESS, bundle);
        }
        super.onPostExecute(s);
    }
}
