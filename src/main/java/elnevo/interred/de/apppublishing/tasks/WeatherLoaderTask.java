/*
 * Background loader that requests JSON from the given URI with the given HTTP method and turns it
 * into a ResponseObject through JSONParser. Errors do not reach the caller: a failed request, an
 * unparseable body or a body without a "data" key each yields a freshly constructed, empty
 * ResponseObject.
 */
package elnevo.interred.de.apppublishing.tasks;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;
import elnevo.interred.de.apppublishing.utils.JSONParser;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLoaderTask extends AsyncTaskLoader<ResponseObject>{

    private Uri requestUri;
    private String requestMethod;

    public WeatherLoaderTask(@NonNull Context context, Uri requestUri, String method) {
        super(context);
        this.requestUri = requestUri;
        this.requestMethod = method;
    }

    @Nullable
    @Override
    public ResponseObject loadInBackground() {
        // Stays empty when the request throws, and that skips the parsing block below.
        String jsonResult = "";
        ResponseObject object = new ResponseObject();
        try {
            jsonResult = NetworkUtils.loadJsonFromRemote(this.requestUri.toString(), this.requestMethod, false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            e.printStackTrace();
        }

        if (!jsonResult.equals("")) {
            JSONObject transformedJson = null;
            try {
                transformedJson = new JSONObject(jsonResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (transformedJson != null) {
                // Only payloads with a top-level "data" key are parsed; any other payload keeps
                // the fresh object created above.
                if (transformedJson.has("data")) {
                    object = JSONParser.transformJsonToDataObject(transformedJson.toString());
                }
            }
        }

        return object;
    }

    /**
     * forceLoad runs on every start, so each restart sends a new request instead of delivering an
     * earlier result.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
        super.onStartLoading();
    }
}
