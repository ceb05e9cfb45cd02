// Stand-in for the AR SDK's search callback interface.
package com.daltenix;

import java.util.ArrayList;

public interface DalteNixSearchResponseHandler {
    void searchResults(ArrayList<DalteNixResult> results, long elapsedTimeInMillisec, int resultSource);

    void searchFailed(DalteNixError error, int resultSource);
}
