/*
 * Loader that parses an in-memory JSON string into a ResponseObject off the main thread and times
 * the parse with a Firebase Performance trace named JSON_PARSING.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import elnevo.interred.de.apppublishing.data.ResponseObject;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class AsyncJsonParserLoader extends AsyncTaskLoader<ResponseObject> {

    private String jsonToParse;
    private Trace trace;

    public AsyncJsonParserLoader(Context context, String jsonString) {
        super(context);
        this.jsonToParse = jsonString;
    }


    @Override
    protected void onStartLoading() {
        forceLoad();
        // The trace starts on the main thread after the load is forced, and the background side
        // stops it only if it is set.
        trace = FirebasePerformance.startTrace("JSON_PARSING");
        super.onStartLoading();
    }

    @Override
    public ResponseObject loadInBackground() {
        ResponseObject result = JSONParser.transformJsonToDataObject(jsonToParse);
        if (trace != null) {
            trace.stop();
        }
        return result;
    }
}
