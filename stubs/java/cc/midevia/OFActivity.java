// Stand-in for the camera/GL framework's activity callbacks.
package cc.midevia;

public interface OFActivity {
    void onGLSurfaceCreated();

    void onLoadPercent(float percent);

    void onUnpackingResourcesDone();

    /** Called once the framework has set up the app for the activity. */
    void onPostCreate();
}
