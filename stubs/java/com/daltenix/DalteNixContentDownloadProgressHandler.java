// Stand-in for the AR SDK's callback for 3D model content downloads.
package com.daltenix;

public interface DalteNixContentDownloadProgressHandler {
    void onDownloadProgress(DalteNixContent3dmodel content, double progress);

    void onContentLoadFailed(DalteNixContent3dmodel content);

    void onDownloadFinished(DalteNixContent3dmodel content);

    void onContentLoaded(DalteNixContent3dmodel content);
}
